/*
 * Mutable holder for a profile edit: six strings, seven integer-code lists and a list of MyQa
 * answers, all set by one constructor and exposed through getter and setter pairs. Every list is
 * stored and returned by reference, so the caller and this object share the same instances, and a
 * later change made through either one is seen by both. No argument is validated, defaulted or
 * copied, and a null is kept as given.
 */
package com.app.entity.request;

import com.app.entity.model.MyQa;

import java.util.List;

public class ModifyInfoRequest {
    private String signature;
    private String industryId;
    private String workDomain;
    private String companyName;
    private String homeProvinceId;
    private String hauntAbout;
    private List<Integer> tags;

    /**
     * The six like lists follow the same rule as tags: integer codes only, kept by reference, null
     * allowed.
     */
    private List<Integer> likeSports;
    private List<Integer> likeFoods;
    private List<Integer> likeMovies;
    private List<Integer> likeMusics;
    private List<Integer> likeBooks;
    private List<Integer> likeTravels;

    /**
     * MyQa entries are neither copied nor inspected here.
     */
    private List<MyQa> infoAnswers;

    /**
     * Arguments are positional: signature, industryId, workDomain, companyName, homeProvinceId and
     * hauntAbout, then tags, the six like lists from sports to travels, and infoAnswers. Two
     * swapped Strings or two swapped Integer lists still compile but store the wrong values.
     */
    public ModifyInfoRequest(String signature, String industryId, String workDomain, String companyName, String homeProvinceId, String hauntAbout, List<Integer> tags, List<Integer> likeSports, List<Integer> likeFoods, List<Integer> likeMovies, List<Integer> likeMusics, List<Integer> likeBooks, List<Integer> likeTravels, List<MyQa> infoAnswers) {
        this.signature = signature;
        this.industryId = industryId;
        this.workDomain = workDomain;
        this.companyName = companyName;
        this.homeProvinceId = homeProvinceId;
        this.hauntAbout = hauntAbout;
        this.tags = tags;
        this.likeSports = likeSports;
        this.likeFoods = likeFoods;
        this.likeMovies = likeMovies;
        this.likeMusics = likeMusics;
        this.likeBooks = likeBooks;
        this.likeTravels = likeTravels;
        this.infoAnswers = infoAnswers;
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

    /**
     * Returns the stored list itself, so adding to it changes this request.
     */
    public List<Integer> getTags() {
        return tags;
    }

    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }

    public List<Integer> getLikeSports() {
        return likeSports;
    }

    public void setLikeSports(List<Integer> likeSports) {
        this.likeSports = likeSports;
    }

    public List<Integer> getLikeFoods() {
        return likeFoods;
    }

    public void setLikeFoods(List<Integer> likeFoods) {
        this.likeFoods = likeFoods;
    }

    public List<Integer> getLikeMovies() {
        return likeMovies;
    }

    public void setLikeMovies(List<Integer> likeMovies) {
        this.likeMovies = likeMovies;
    }

    public List<Integer> getLikeMusics() {
        return likeMusics;
    }

    public void setLikeMusics(List<Integer> likeMusics) {
        this.likeMusics = likeMusics;
    }

    public List<Integer> getLikeBooks() {
        return likeBooks;
    }

    public void setLikeBooks(List<Integer> likeBooks) {
        this.likeBooks = likeBooks;
    }

    public List<Integer> getLikeTravels() {
        return likeTravels;
    }

    public void setLikeTravels(List<Integer> likeTravels) {
        this.likeTravels = likeTravels;
    }

    /**
     * This list is shared the same way: edits to the returned list alter this request.
     */
    public List<MyQa> getInfoAnswers() {
        return infoAnswers;
    }

    public void setInfoAnswers(List<MyQa> infoAnswers) {
        this.infoAnswers = infoAnswers;
    }
}
