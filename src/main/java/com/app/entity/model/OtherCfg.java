/*
 * Serializable holder for assorted settings: an int flag, a service number string, and a
 * description string shown under the voice balance.
 */
package com.app.entity.model;

import java.io.Serializable;

public class OtherCfg implements Serializable {
  private static final long serialVersionUID = -8090822078369273728L;
  /**
   * Held as an int rather than a boolean, and zero when unset. The class does not interpret its
   * values.
   */
  private int    isShowInvite;
  /**
   * 服务号
   */
  private String serviceNum;


  /**
   *语音余额下方描述
   */
  private String voicePriceDes;

  public int getIsShowInvite() {
    return isShowInvite;
  }

  public void setIsShowInvite(final int isShowInvite) {
    this.isShowInvite = isShowInvite;
  }

  public String getServiceNum() {
    return serviceNum;
  }

  public void setServiceNum(final String serviceNum) {
    this.serviceNum = serviceNum;
  }

  public String getVoicePriceDes() {
    return voicePriceDes;
  }

  public void setVoicePriceDes(final String voicePriceDes) {
    this.voicePriceDes = voicePriceDes;
  }
}
