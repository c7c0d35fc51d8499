package com.brivatia.dynamictoken.constant;

/**
 * How a request body is sent.
 */
public enum PostType {
    /**
     * The constants name the body format: XML text, JSON or plain text.
     */
    TEXT_XML, JSON, TEXT_PLAIN
}
