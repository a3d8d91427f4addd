package com.rennolix.tjp.biyingniao.model.target;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A target of type 1: a web page, its title and URL. Built by Jackson from a page's target arguments,
 * which may carry more keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TargetType1 {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
