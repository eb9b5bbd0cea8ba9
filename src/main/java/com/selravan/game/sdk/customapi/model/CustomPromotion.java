/*
 * Holds one promotion as read by Gson from JSON, so field names must match the JSON keys. The
 * start and end dates stay strings and are converted through DateUtils.getDateTimeUtc on every
 * getter call. isPromotionActive feeds both converted dates into DateUtils.matchTimeOfToday.
 * isSame checks whether an equal promotion is already in a list.
 */
package com.selravan.game.sdk.customapi.model;

import com.selravan.game.sdk.util.DateUtils;
import com.selravan.game.sdk.util.SelravanUtil;

import java.util.Date;
import java.util.List;

public class CustomPromotion {
    private String title;
    private String imageLink;
    private String customPromotionLink;
    private String imageLandscapeLink;
    /**
     * These numbers are kept boxed, so a key absent from the JSON reads back as null.
     */
    private Long intervalToDisplay;
    private Integer numberOfTimesToDisplay;
    private Integer order;
    private String startDate;
    private String endDate;
    private Integer timeToDisplay;

    public String getCustomPromotionLink() {
        return customPromotionLink;
    }

    public Date getEndDateTime() {
        return DateUtils.getDateTimeUtc(endDate);
    }

    public String getImageLandscapeLink() {
        return imageLandscapeLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public Long getIntervalToDisplay() {
        return intervalToDisplay;
    }

    public Integer getNumberOfTimesToDisplay() {
        return numberOfTimesToDisplay;
    }

    public Integer getOrder() {
        return order;
    }

    public Date getStartDateTime() {
        return DateUtils.getDateTimeUtc(startDate);
    }

    /**
     * Unlike the other numeric getters, a missing value becomes 0 instead of null.
     */
    public int getTimeToDisplay() {
        return (timeToDisplay != null) ? timeToDisplay : 0;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPromotionActive() {
        return DateUtils.matchTimeOfToday(getStartDateTime(), getEndDateTime());
    }

    /**
     * Two promotions count as the same when both title and imageLink are equal ignoring case; no
     * other field is compared. Returns false for a null or empty list, and whenever this object's
     * title or link is empty; list entries that are null or have an empty title or link are
     * skipped. Example: title "Sale" with link "a.png" matches an entry with "SALE" and "A.PNG".
     */
    public boolean isSame(List<CustomPromotion> promotionDetailList) {
        if (promotionDetailList != null && promotionDetailList.size() > 0) {
            for (int index = 0; index < promotionDetailList.size(); index++) {
                CustomPromotion promotionDetail = promotionDetailList.get(index);
                if (!SelravanUtil.isEmpty(this.title) && !SelravanUtil.isEmpty(this.imageLink) &&
                        promotionDetail != null && !SelravanUtil.isEmpty(promotionDetail.getTitle()) &&
                        !SelravanUtil.isEmpty(promotionDetail.getImageLink())) {
                    if (this.title.equalsIgnoreCase(promotionDetail.getTitle()) && this.imageLink.equalsIgnoreCase(promotionDetail.getImageLink())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setCustomPromotionLink(String customPromotionLink) {
        this.customPromotionLink = customPromotionLink;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setIntervalToDisplay(Long intervalToDisplay) {
        this.intervalToDisplay = intervalToDisplay;
    }

    public void setNumberOfTimesToDisplay(Integer numberOfTimesToDisplay) {
        this.numberOfTimesToDisplay = numberOfTimesToDisplay;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTimeToDisplay(Integer timeToDisplay) {
        this.timeToDisplay = timeToDisplay;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
