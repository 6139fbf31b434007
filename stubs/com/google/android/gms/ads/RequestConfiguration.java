package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's RequestConfiguration (no ad network here): the
 * maximum ad content rating, kept and not used, since the stand-in serves no ads.
 */
public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private final String mMaxAdContentRating;

    RequestConfiguration(String maxAdContentRating) {
        mMaxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(mMaxAdContentRating);
    }

    public static class Builder {

        private String mMaxAdContentRating;

        private Builder() {
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            mMaxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(mMaxAdContentRating);
        }
    }
}
