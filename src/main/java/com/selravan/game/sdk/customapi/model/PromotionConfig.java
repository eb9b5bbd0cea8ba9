/*
 * Promotion settings read by Gson in PromotionConfigResponse: whether custom promotions are used
 * and the link for them; useCustomPromotion stays false when the JSON omits it.
 */
package com.selravan.game.sdk.customapi.model;

public class PromotionConfig {
    private boolean useCustomPromotion;
    private String customPromotionLink;

    public String getCustomPromotionLink() {
        return customPromotionLink;
    }

    public boolean isUseCustomPromotion() {
        return useCustomPromotion;
    }

    public void setCustomPromotionLink(String customPromotionLink) {
        this.customPromotionLink = customPromotionLink;
    }

    public void setUseCustomPromotion(boolean useCustomPromotion) {
        this.useCustomPromotion = useCustomPromotion;
    }
}
