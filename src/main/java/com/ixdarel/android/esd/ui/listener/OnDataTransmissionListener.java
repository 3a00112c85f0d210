/*
 * Callback interface that hands a list of StudyingPage.DataBean items to whoever implements it.
 */
package com.ixdarel.android.esd.ui.listener;

import com.ixdarel.android.esd.ui.mode.StudyingPage;

import java.util.List;

public interface OnDataTransmissionListener {
    void dataTransmission(List<StudyingPage.DataBean> data);
}
