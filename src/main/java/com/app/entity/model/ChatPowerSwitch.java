/*
 * Plain mutable holder for one user's chat permission settings: two integers for text chat and
 * five for video chat, including an age range given by start and end. Unlike most of the models
 * here it is not Serializable, and every int defaults to zero until a setter runs.
 */
package com.app.entity.model;

public class ChatPowerSwitch {
  /**
   * Owner of these settings, kept as an unparsed string.
   */
  private String userId;
  /**
   * The code reads no meaning into these int values; each stays zero until it is set.
   */
  private int    textFans;
  private int    textFollow;
  /**
   * The start and end bounds are stored as given, and nothing checks that start is at most end.
   */
  private int    videoAgeStart;
  private int    videoAgeEnd;
  private int    videoFollow;
  private int    videoFans;

  public String getUserId() {
    return userId;
  }

  public void setUserId(final String userId) {
    this.userId = userId;
  }

  public int getTextFans() {
    return textFans;
  }

  public void setTextFans(final int textFans) {
    this.textFans = textFans;
  }

  public int getTextFollow() {
    return textFollow;
  }

  public void setTextFollow(final int textFollow) {
    this.textFollow = textFollow;
  }

  public int getVideoAgeStart() {
    return videoAgeStart;
  }

  public void setVideoAgeStart(final int videoAgeStart) {
    this.videoAgeStart = videoAgeStart;
  }

  public int getVideoAgeEnd() {
    return videoAgeEnd;
  }

  public void setVideoAgeEnd(final int videoAgeEnd) {
    this.videoAgeEnd = videoAgeEnd;
  }

  public int getVideoFollow() {
    return videoFollow;
  }

  public void setVideoFollow(final int videoFollow) {
    this.videoFollow = videoFollow;
  }

  public int getVideoFans() {
    return videoFans;
  }

  public void setVideoFans(final int videoFans) {
    this.videoFans = videoFans;
  }
}
