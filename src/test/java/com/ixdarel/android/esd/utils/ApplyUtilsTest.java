/*
 * Checks that the id-to-label lookups in ApplyUtils agree with the lists that fill its pickers:
 * looking up each listed entry's ID must give that entry back, and the sex labels must map to the
 * dialog's choice indices.
 */
package com.ixdarel.android.esd.utils;

import static org.junit.Assert.assertEquals;

import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;

import org.junit.Test;

public class ApplyUtilsTest {

    @Test
    public void aCourseTypeChosenInThePickerShowsAsItself() {
        for (ApplySearchInfo chosen : ApplyUtils.getCurseType()) {
            // Course types are matched by ID here, while the licence-class and learning-state
            // tests below match by name.
            assertEquals(chosen.ID, ApplyUtils.getCurseType(chosen.ID).ID);
        }
        assertEquals("其他", ApplyUtils.getCurseType("0").name);
    }

    @Test
    public void aLicenceClassChosenInThePickerShowsAsItself() {
        for (ApplySearchInfo chosen : ApplyUtils.getApplyTypes()) {
            assertEquals(chosen.name, ApplyUtils.getApplyType(chosen.ID).name);
        }
    }

    @Test
    public void aLearningStateChosenInThePickerShowsAsItself() {
        for (ApplySearchInfo chosen : ApplyUtils.getLearningType()) {
            assertEquals(chosen.name, ApplyUtils.getLearningType(chosen.ID).name);
        }
    }

    @Test
    public void sexLabelsMapToTheDialogsChoices() {
        assertEquals(0, ApplyUtils.sexStr2int("男"));
        assertEquals(1, ApplyUtils.sexStr2int("女"));
    }
}
