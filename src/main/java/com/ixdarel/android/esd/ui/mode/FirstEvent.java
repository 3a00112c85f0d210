/*
 * Carries lists of StudyingPage.DataBean items: one given to the constructor and read back by
 * getMsg, plus seven slots chosen by the mTouch number. getData and setData both switch on mTouch,
 * so setmTouch must be called first. An mTouch outside 1 to 7, including the default 0, makes
 * getData return null and makes setData drop the list.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.ArrayList;
import java.util.List;

public class FirstEvent  {
  private List<StudyingPage.DataBean> mData=new ArrayList<>();
  private List<StudyingPage.DataBean> mData1=new ArrayList<>();
  private List<StudyingPage.DataBean> mData2=new ArrayList<>();
  private List<StudyingPage.DataBean> mData3=new ArrayList<>();
  private List<StudyingPage.DataBean> mData4=new ArrayList<>();
  private List<StudyingPage.DataBean> mData5=new ArrayList<>();
  private List<StudyingPage.DataBean> mData6=new ArrayList<>();
  private List<StudyingPage.DataBean> mData7=new ArrayList<>();
  /**
   * Slot selector for getData and setData; getMsg ignores it.
   */
  private int mTouch;

  public FirstEvent() {
  }

  public FirstEvent(List<StudyingPage.DataBean> Msg) {
    this.mData = Msg;
  }
  public List<StudyingPage.DataBean> getMsg() {
    return mData;
  }

  public int getmTouch() {
    return mTouch;
  }

  public void setmTouch(int mTouch) {
    this.mTouch = mTouch;
  }

  /**
   * Returns the stored list itself, so with mTouch 2, a setData(list) followed by getData() yields
   * that same list instance.
   */
  public List<StudyingPage.DataBean> getData() {
    List<StudyingPage.DataBean> mData=null;
    switch (mTouch){
      case 1:
        mData=mData1;
        break;
      case 2:
        mData=mData2;
        break;
      case 3:
        mData=mData3;
        break;
      case 4:
        mData=mData4;
        break;
      case 5:
        mData=mData5;
        break;
      case 6:
        mData=mData6;
        break;
      case 7:
        mData=mData7;
        break;
    }
    return  mData;
  }
  public void setData(List<StudyingPage.DataBean> data) {
    switch (mTouch){
      case 1:
        mData1=data;
        break;
      case 2:
        mData2=data;
        break;
      case 3:
        mData3=data;
        break;
      case 4:
        mData4=data;
        break;
      case 5:
        mData5=data;
        break;
      case 6:
        mData6=data;
        break;
      case 7:
        mData7=data;
        break;
    }
  }
}
