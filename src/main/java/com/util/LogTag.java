/*
 * Holds the class whose name Log2 prints; tags are made through Log2.newTag.
 */
package com.util;

public final class LogTag {

    final Class tagClass;

    LogTag(final Class tagClass) {
        this.tagClass = tagClass;
    }
}
