// A stand-in for MSAL's client configuration (sign-in service): the authority read from res/raw/auth_config.json.
package com.microsoft.identity.client;

import java.net.URL;

public class PublicClientApplicationConfiguration {

    private final Authority defaultAuthority;

    /**
     * Built from a URL here; MSAL fills this from JSON configuration.
     */
    PublicClientApplicationConfiguration(URL authorityUrl) {
        defaultAuthority = new Authority(authorityUrl);
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }

    public static class Authority {
        private final URL authorityUrl;

        Authority(URL authorityUrl) {
            this.authorityUrl = authorityUrl;
        }

        public URL getAuthorityURL() {
            return authorityUrl;
        }
    }
}
