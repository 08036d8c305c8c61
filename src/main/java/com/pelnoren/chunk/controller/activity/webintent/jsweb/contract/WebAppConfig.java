/*
 * Constants for a local web app base URL and its index path.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.contract;

public interface WebAppConfig {
    String URL = "https://xpartylocalweb";
    String PATH_DIST = "/dist";
    String URL_INDEX = URL + "/index";
}
