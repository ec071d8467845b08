/*
 * Holds a user's profile as a mutable bean, from login name and password through nickname, icon,
 * work, hometown and likes to media, answers and follower counts. Three constructors fill
 * different subsets: none, a short id-icon-name form, and a longer form that also sets age, sex,
 * vip level, follow flag and constellation. Fields a constructor leaves out stay null or 0, except
 * vipLevel, which defaults to -1. Id, account, password, age, sex, constellation, distance, vip
 * end time, media, video and the counts have getters only; most other fields can be set.
 */
package com.app.entity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料
 */
public class User implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id;
    private String userName; // 登录账号
    private String password;
    private String nickName;
    private String iconUrl;
    /**
     * age and birthday are separate fields; setBirthday does not change age.
     */
    private int age;
    private int sex; // 0 男，1 女
    private String birthday;
    /**
     * constellation has a getter but no setter, so among this class's members only the
     * eight-argument constructor sets it.
     */
    private String constellation;
    private String distance;
    /**
     * The default holds after the no-argument and three-argument constructors; the eight-argument
     * one overwrites it with whatever level is passed, so a 0 passed there is stored as level 0,
     * not as -1.
     */
    private int vipLevel = -1; // -1 为非会员
    private String vipEndTime;
    private int isFollow;
    private int isBlack;
    private String mobile;
    private String signature;
    private String industryId;
    private String workDomain;
    private String companyName;
    private String homeProvinceId;
    private String hauntAbout;
    /**
     * These list fields start null and no constructor creates them, so their getters return null
     * until a list is set. A setter stores the caller's list reference itself, so later changes to
     * that list show through the getter.
     */
    private List<String> tags; // 标签ID
    private List<String> likeSports;
    private List<String> likeFoods;
    private List<String> likeMovies;
    private List<String> likeMusics;
    private List<String> likeBooks;
    private List<String> likeTravels;
    /**
     * Typed as ArrayList rather than List, so its setter accepts only an ArrayList of MyQa.
     */
    private ArrayList<MyQa> answerViews;
    /**
     * No setter and no constructor fill mediaViews, so this class gives no way to set it.
     */
    private List<MediaView> mediaViews;
    private String videoUrl;
    private int fansCount;
    private int followCount;

    public User() {
    }

    /**
     * Sets only id, icon and nickname; every other field keeps its default, so vipLevel is -1
     * while age and sex are 0.
     */
    public User(String id, String iconUrl, String nickName) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.nickName = nickName;
    }

    /**
     * The argument order differs from the field order: nickName and constellation come last, after
     * the ints. Passing (id, icon, 25, 1, 2, 0, name, sign) gives age 25, sex 1, vipLevel 2 and
     * isFollow 0.
     */
    public User(String id, String iconUrl, int age, int sex, int vipLevel, int isFollow, String nickName, String constellation) {
        this.id = id;
        this.iconUrl = iconUrl;
        this.age = age;
        this.sex = sex;
        this.vipLevel = vipLevel;
        this.isFollow = isFollow;
        this.nickName = nickName;
        this.constellation = constellation;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getDistance() {
        return distance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Accepts any int; nothing checks it against -1 or a range.
     */
    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getWorkDomain() {
        return workDomain;
    }

    public void setWorkDomain(String workDomain) {
        this.workDomain = workDomain;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getHomeProvinceId() {
        return homeProvinceId;
    }

    public void setHomeProvinceId(String homeProvinceId) {
        this.homeProvinceId = homeProvinceId;
    }

    public String getHauntAbout() {
        return hauntAbout;
    }

    public void setHauntAbout(String hauntAbout) {
        this.hauntAbout = hauntAbout;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getLikeSports() {
        return likeSports;
    }

    public void setLikeSports(List<String> likeSports) {
        this.likeSports = likeSports;
    }

    public List<String> getLikeFoods() {
        return likeFoods;
    }

    public void setLikeFoods(List<String> likeFoods) {
        this.likeFoods = likeFoods;
    }

    public List<String> getLikeMovies() {
        return likeMovies;
    }

    public void setLikeMovies(List<String> likeMovies) {
        this.likeMovies = likeMovies;
    }

    public List<String> getLikeMusics() {
        return likeMusics;
    }

    public void setLikeMusics(List<String> likeMusics) {
        this.likeMusics = likeMusics;
    }

    public List<String> getLikeBooks() {
        return likeBooks;
    }

    public void setLikeBooks(List<String> likeBooks) {
        this.likeBooks = likeBooks;
    }

    public List<String> getLikeTravels() {
        return likeTravels;
    }

    public void setLikeTravels(List<String> likeTravels) {
        this.likeTravels = likeTravels;
    }

    public ArrayList<MyQa> getAnswerViews() {
        return answerViews;
    }

    public void setAnswerViews(ArrayList<MyQa> answerViews) {
        this.answerViews = answerViews;
    }

    public List<MediaView> getMediaViews() {
        return mediaViews;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * fansCount and followCount have no setter and no constructor sets them, so they read 0 unless
     * they are filled another way.
     */
    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }
}
