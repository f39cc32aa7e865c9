/*
 * Binds a companion-ads container: an optional required attribute and an inline list of Companion
 * entries. The getters map the raw attribute onto RequiredType and never return a null list.
 */
package com.brirevo.core.vast.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps to the VAST CompanionAds element<br>
 * Properties:
 * <p>
 * Attribute: Required
 */
@Root(name = "Companions")
public class CompanionAdsEntity {

    public enum RequiredType {
        ALL("all"),
        ANY("any"),
        NONE("none");

        private final String text;

        RequiredType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    @Attribute(required = false)
    private String required;

    @ElementList(entry = "Companion", inline = true)
    private List<CompanionEntity> companions = null;

    /**
     * Locale.ENGLISH upper-casing maps "all" to ALL. A missing attribute yields NONE, and a value
     * with no matching constant makes valueOf throw IllegalArgumentException.
     */
    public RequiredType getRequired() {
        if (required != null) {
            return RequiredType.valueOf(required.toUpperCase(Locale.ENGLISH));
        }
        return RequiredType.NONE;
    }

    /**
     * A missing list yields a new empty list on each call, so additions to it are not kept.
     */
    public List<CompanionEntity> getCompanions() {
        return companions != null ? companions : new ArrayList<>();
    }
}
