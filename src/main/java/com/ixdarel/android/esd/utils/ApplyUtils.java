/*
 * Static lookup tables between numeric code strings and Chinese display names for gender, course
 * types, apply types C1 to A3, order types and learning stages. Each array builder and each
 * single-code lookup creates new ApplySearchInfo objects on every call, so changing a returned
 * object does not affect later calls. Array order does not always follow code order, so entries
 * should be matched by ID rather than by position. The single-code lookups test the argument with
 * chained equals calls, leave ID and name empty when nothing matches, and throw
 * NullPointerException on a null argument.
 */
package com.ixdarel.android.esd.utils;

import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;

public class ApplyUtils {


    /**
     * 男转0，女转1
     */
    public static int sexStr2int(String sex) {
        // Any value other than 女, unknown text included, yields 0, the same as 男; a null sex
        // throws NullPointerException from equals.
        int SEX = 0;
        if (sex.equals("男")) {
            SEX = 0;
        } else if (sex.equals("女")) {
            SEX = 1;
        }
        return SEX;
    }

    /**
     * 0转男，其他转女
     */
    public static String sexInt2Str(int sex) {
        // As a result, sexInt2Str(sexStr2int(s)) gives back s only for 男 and 女; any other s comes
        // back as 男.
        String temp = "男";
        if (sex == 0)
            temp = "男";
        else
            temp = "女";
        return temp;
    }


    /**
     * Builds thirteen entries, each with Type "1", listed as IDs 1, 2, 10, 3 to 9, 11, 12, then 0.
     * So index 2 holds 陪练陪驾 (ID 10) and index 12 holds 其他 (ID 0), and an index cannot stand in for
     * an ID.
     */
    public static ApplySearchInfo[] getCurseType() {
        ApplySearchInfo[] mApplyCurseType = new ApplySearchInfo[13];
        // Type is pointed at a new object before each slot is filled; reusing one object would
        // make every slot the same instance, holding only the last values written.
        ApplySearchInfo Type = new ApplySearchInfo();
        Type.ID = "1";
        Type.Type = "1";
        Type.name = "全日班";
        mApplyCurseType[0] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "2";
        Type.Type = "1";
        Type.name = "平时班";
        mApplyCurseType[1] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "10";
        Type.Type = "1";
        Type.name = "陪练陪驾";
        mApplyCurseType[2] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "3";
        Type.Type = "1";
        Type.name = "双休班";
        mApplyCurseType[3] = Type;


        Type = new ApplySearchInfo();
        Type.ID = "4";
        Type.Type = "1";
        Type.name = "夜间班";
        mApplyCurseType[4] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "5";
        Type.Type = "1";
        Type.name = "贵宾班";
        mApplyCurseType[5] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "6";
        Type.Type = "1";
        Type.name = "老年班";
        mApplyCurseType[6] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "7";
        Type.Type = "1";
        Type.name = "残疾班";
        mApplyCurseType[7] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "8";
        Type.Type = "1";
        Type.name = "加急班";
        mApplyCurseType[8] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "9";
        Type.Type = "1";
        Type.name = "计时班";
        mApplyCurseType[9] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "11";
        Type.Type = "1";
        Type.name = "一对一";
        mApplyCurseType[10] = Type;

        Type = new ApplySearchInfo();
        Type.ID = "12";
        Type.Type = "1";
        Type.name = "一对多";
        mApplyCurseType[11] = Type;

        Type = new ApplySearchInfo();
        // Although "0" comes last in the array, getCurseType(String) maps it back to the same ID,
        // just as it does every other ID here.
        Type.ID = "0";
        Type.Type = "1";
        Type.name = "其他";
        mApplyCurseType[12] = Type;
        return mApplyCurseType;
    }

    /**
     * Builds ten entries in code order, with index i holding ID i+1 (index 0 is C1, index 9 is
     * A3); Type stays empty, unlike in getCurseType()'s entries.
     */
    public static ApplySearchInfo[] getApplyTypes() {
        ApplySearchInfo[] mApplyTypes = new ApplySearchInfo[10];
        // Each ID here is accepted by getApplyType(String) and maps back to the same name; for
        // example, ID "6" gives B1.
        ApplySearchInfo applyBook = new ApplySearchInfo();
        applyBook.ID = "1";
        applyBook.name = "C1";
        mApplyTypes[0] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "2";
        applyBook.name = "C2";
        mApplyTypes[1] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "3";
        applyBook.name = "C3";
        mApplyTypes[2] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "4";
        applyBook.name = "C4";
        mApplyTypes[3] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "5";
        applyBook.name = "C5";
        mApplyTypes[4] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "6";
        applyBook.name = "B1";
        mApplyTypes[5] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "7";
        applyBook.name = "B2";
        mApplyTypes[6] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "8";
        applyBook.name = "A1";
        mApplyTypes[7] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "9";
        applyBook.name = "A2";
        mApplyTypes[8] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "10";
        applyBook.name = "A3";
        mApplyTypes[9] = applyBook;
        return mApplyTypes;
    }

    /**
     * Maps one apply code to a new object. Both "0" and "1" give ID "1" (C1), so a "0" code comes
     * back as "1", while "2" to "10" keep their own ID. Any other code, for example "11", returns
     * an empty ID and name, and null throws NullPointerException.
     */
    public static ApplySearchInfo getApplyType(String apply_type) {
        ApplySearchInfo applyBook = new ApplySearchInfo();
        if (apply_type.equals("0")) {
            applyBook.ID = "1";
            applyBook.name = "C1";
        } else if (apply_type.equals("1")) {
            applyBook.ID = "1";
            applyBook.name = "C1";
        } else if (apply_type.equals("2")) {
            applyBook.ID = "2";
            applyBook.name = "C2";
        } else if (apply_type.equals("3")) {
            applyBook.ID = "3";
            applyBook.name = "C3";
        } else if (apply_type.equals("4")) {
            applyBook.ID = "4";
            applyBook.name = "C4";
        } else if (apply_type.equals("5")) {
            applyBook.ID = "5";
            applyBook.name = "C5";
        } else if (apply_type.equals("6")) {
            applyBook.ID = "6";
            applyBook.name = "B1";
        } else if (apply_type.equals("7")) {
            applyBook.ID = "7";
            applyBook.name = "B2";
        } else if (apply_type.equals("8")) {
            applyBook.ID = "8";
            applyBook.name = "A1";
        } else if (apply_type.equals("9")) {
            applyBook.ID = "9";
            applyBook.name = "A2";
        } else if (apply_type.equals("10")) {
            applyBook.ID = "10";
            applyBook.name = "A3";
        }
        return applyBook;
    }

    /**
     * "0" is 其他 as in the array version; unknown codes return empty fields. ID 10 is named differently
     * here than in the array version.
     */
    public static ApplySearchInfo getCurseType(String course_type) {
        // Type is left empty here, whereas every getCurseType() array entry carries Type "1".
        ApplySearchInfo CurseType = new ApplySearchInfo();
        // Each branch copies the input code into ID, so for a known code the result's ID equals
        // course_type; for example, "7" gives ID "7" 残疾班.
        if (course_type.equals("0")) {
            CurseType.ID = "0";
            CurseType.name = "其他";
        } else if (course_type.equals("1")) {
            CurseType.ID = "1";
            CurseType.name = "全日班";
        } else if (course_type.equals("2")) {
            CurseType.ID = "2";
            CurseType.name = "平时班";
        } else if (course_type.equals("3")) {
            CurseType.ID = "3";
            CurseType.name = "双休班";
        } else if (course_type.equals("4")) {
            CurseType.ID = "4";
            CurseType.name = "夜间班";
        } else if (course_type.equals("5")) {
            CurseType.ID = "5";
            CurseType.name = "贵宾班";
        } else if (course_type.equals("6")) {
            CurseType.ID = "6";
            CurseType.name = "老年班";
        } else if (course_type.equals("7")) {
            CurseType.ID = "7";
            CurseType.name = "残疾班";
        } else if (course_type.equals("8")) {
            CurseType.ID = "8";
            CurseType.name = "加急班";
        } else if (course_type.equals("9")) {
            CurseType.ID = "9";
            CurseType.name = "计时班";
        } else if (course_type.equals("10")) {
            CurseType.ID = "10";
            CurseType.name = "陪练班";
        } else if (course_type.equals("11")) {
            CurseType.ID = "11";
            CurseType.name = "一对一";
        } else if (course_type.equals("12")) {
            CurseType.ID = "12";
            CurseType.name = "一对多";
        }
        return CurseType;
    }

    /**
     * Builds six entries: IDs 1 to 5 at indexes 0 to 4, and the default, ID 0 默认, last at index 5;
     * Type stays empty.
     */
    public static ApplySearchInfo[] getOrderType() {
        ApplySearchInfo[] mOderCurseType = new ApplySearchInfo[6];
        ApplySearchInfo Type = new ApplySearchInfo();
        Type.ID = "1";
        Type.name = "派发抢单";
        mOderCurseType[0] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "2";
        Type.name = "团购报名";
        mOderCurseType[1] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "3";
        Type.name = "我要出价";
        mOderCurseType[2] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "4";
        Type.name = "接受出价";
        mOderCurseType[3] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "5";
        Type.name = "其他";
        mOderCurseType[4] = Type;
        Type = new ApplySearchInfo();
        Type.ID = "0";
        Type.name = "默认";
        mOderCurseType[5] = Type;
        return mOderCurseType;
    }

    /**
     * Builds ten entries that are not sorted by ID: indexes 0 and 1 hold IDs 1 and 2, indexes 2 to
     * 6 hold IDs 4 to 8, ID 3 sits at index 7, then IDs 9 and 10 follow. A selection index must
     * therefore be turned into a code through ID.
     */
    public static ApplySearchInfo[] getLearningType() {
        ApplySearchInfo[] mLearningType = new ApplySearchInfo[10];
        ApplySearchInfo applyBook = new ApplySearchInfo();
        applyBook.ID = "1";
        applyBook.name = "未体验";
        mLearningType[0] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "2";
        applyBook.name = "已体验";
        mLearningType[1] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "4";
        applyBook.name = "科目一";
        mLearningType[2] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "5";
        applyBook.name = "科目二";
        mLearningType[3] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "6";
        applyBook.name = "科目三";
        mLearningType[4] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "7";
        applyBook.name = "科目四";
        mLearningType[5] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "8";
        applyBook.name = "已领驾照";
        mLearningType[6] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "3";
        applyBook.name = "教练接受学员出价";
        mLearningType[7] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "9";
        applyBook.name = "退学";
        mLearningType[8] = applyBook;

        applyBook = new ApplySearchInfo();
        applyBook.ID = "10";
        applyBook.name = "其他";
        mLearningType[9] = applyBook;


        return mLearningType;
    }

    /**
     * Renumbers rather than echoing the code: "4" to "8" become IDs 1 to 5, "1", "2" and "3"
     * become 6, 7 and 8, and only "9" and "10" keep their ID. So the result's ID cannot be fed
     * back in: getLearningType("4") gives ID "1" 科目一, but getLearningType("1") gives 未体验. These
     * IDs also differ from the getLearningType() array, where 科目一 is ID 4. Unknown codes return
     * empty fields, and null throws NullPointerException.
     */
    public static ApplySearchInfo getLearningType(String type) {
        ApplySearchInfo Type = new ApplySearchInfo();
        if (type.equals("10")) {
            //其他
            Type.ID = "10";
            Type.name = "其他";
        }else if (type.equals("4")) {
            //科目一
            Type.ID = "1";
            Type.name = "科目一";
        } else if (type.equals("5")) {
            //科目二
            Type.ID = "2";
            Type.name = "科目二";
        } else if (type.equals("6")) {
            //科目三
            Type.ID = "3";
            Type.name = "科目三";
        } else if (type.equals("7")) {
            //科目四
            Type.ID = "4";
            Type.name = "科目四";
        } else if (type.equals("8")) {
            //已领驾照
            Type.ID = "5";
            Type.name = "已领驾照";
        } else if (type.equals("1")) {
            //未体验
            Type.ID = "6";
            Type.name = "未体验";
        } else if (type.equals("2")) {
            //已体验
            Type.ID = "7";
            Type.name = "已体验";
        } else if (type.equals("3")) {
            //教练接受学员出价
            Type.ID = "8";
            Type.name = "教练接受学员出价";
        } else if (type.equals("9")) {
            //退学
            Type.ID = "9";
            Type.name = "退学";
        }
        return Type;
    }


}
