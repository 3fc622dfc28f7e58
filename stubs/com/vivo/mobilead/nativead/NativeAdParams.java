// Stand-in for the vivo native ad SDK, which is not rebuilt here: see README.
package com.vivo.mobilead.nativead;

/** One native ad request's settings: the position id. */
public class NativeAdParams {
    final String positionId;

    private NativeAdParams(String positionId) {
        this.positionId = positionId;
    }

    public static class Builder {
        private final String positionId;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public NativeAdParams build() {
            return new NativeAdParams(positionId);
        }
    }
}
