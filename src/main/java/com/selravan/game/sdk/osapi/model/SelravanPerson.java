package com.selravan.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * ユーザ情報を保持するモデルです。
 */
public class SelravanPerson implements Serializable {
    /**
     * Fixed version id so serialized persons stay readable; change it only for an incompatible
     * field change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ユーザの住所情報
     */
    @SerializedName(value = "addresses")
    private SelravanAddress _address;

    /**
     * ユーザの年齢
     */
    @SerializedName(value = "age")
    private int _age;

    /**
     * ユーザの生年月日
     */
    @SerializedName(value = "birthday")
    private Date _birthday;

    /**
     * 性別情報を表す文字列定数 ("male", "female" )
     */
    @SerializedName(value = "gender")
    private String _gender;

    /**
     * Selravan ユーザランク
     */
    @SerializedName(value = "grade")
    private int _grade;

    /**
     * スマホアプリのインストールのフラグ
     */
    @SerializedName(value = "hasApp")
    private boolean _hasApp;

    /**
     * Guid
     */
    @SerializedName(value = "id")
    private String _id;

    /**
     * 使用言語
     */
    @SerializedName(value = "languagesSpoken")
    private String _languagesSpoken;

    /**
     * ニックネーム
     */
    @SerializedName(value = "nickname")
    private String _nickname;

    /**
     * プロフィール URL
     */
    @SerializedName(value = "profileUrl")
    private String _profileUrl;

    /**
     * アバターの画像
     */
    @SerializedName(value = "thumbnailUrl")
    private String _thumbnailUrl;

    /**
     * アバター画像の大きさ: ​360 ​x 360 px
     */
    @SerializedName(value = "thumbnailUrlHuge")
    private String _thumbnailUrlHuge;

    /**
     * アバター画像の大きさ: 200​ x 200 px
     */
    @SerializedName(value = "thumbnailUrlLarge")
    private String _thumbnailUrlLarge;

    /**
     * アバター画像の大きさ: 48​ x 48 px
     */
    @SerializedName(value = "thumbnailUrlSmall")
    private String _thumbnailUrlSmall;

    /**
     * JLS formatted ユーザの属性
     */
    @SerializedName(value = "userType")
    private String _userType;

    /**
     * ユーザの住所情報を返します。
     *
     * @return 住所情報
     */
    public SelravanAddress getAddresses() {
        return _address;
    }

    /**
     * ユーザの年齢を返します。
     *
     * @return 年齢
     */
    public int getAge() {
        return _age;
    }

    /**
     * ユーザの生年月日
     *
     * @return 生年月日
     */
    public Date getBirthday() {
        return _birthday;
    }

    /**
     * 性別情報を表す文字列定数を返します。
     *
     * @return 性別情報
     */
    public String getGender() {
        return _gender;
    }

    /**
     * Selravan ユーザランクを返します。
     *
     * @return ランク
     */
    public int getGrade() {
        return _grade;
    }

    /**
     * アプリケーションインストール状態のフラグを返します。
     *
     * @return インストール済の場合は true
     */
    public boolean getHasApp() {
        return _hasApp;
    }

    /**
     * Guid を返します。
     *
     * @return Guid
     */
    public String getId() {
        return _id;
    }

    /**
     * 使用言語を返します。
     *
     * @return 使用言語
     */
    public String getLanguagesSpoken() {
        return _languagesSpoken;
    }

    /**
     * ユーザのニックネームを返します。
     *
     * @return ユーザのニックネーム
     */
    public String getNickname() {
        return _nickname;
    }

    /**
     * ユーザのプロフィール URL
     *
     * @return プロフィール URL
     */
    public String getProfileUrl() {
        return _profileUrl;
    }

    /**
     * アバター画像の URL を返します。
     *
     * @return アバター画像の URL
     */
    public String getThumbnailUrl() {
        return _thumbnailUrl;
    }

    /**
     * アバター画像の URL (360 ​x 360 px) を返します。
     *
     * @return アバター画像の URL
     */
    public String getThumbnailUrlHuge() {
        return _thumbnailUrlHuge;
    }

    /**
     * アバター画像の URL (200 x 200​ px) を返します。
     *
     * @return 画像の URL
     */
    public String getThumbnailUrlLarge() {
        return _thumbnailUrlLarge;
    }

    /**
     * アバター画像の URL (48​ x 48 px) を返します。
     *
     * @return 画像の URL
     */
    public String getThumbnailUrlSmall() {
        return _thumbnailUrlSmall;
    }

    /**
     * JLS formatted ユーザの属性を返します。
     *
     * @return JLS formatted ユーザの属性。
     */
    public String getUserType() {
        return _userType;
    }
}
