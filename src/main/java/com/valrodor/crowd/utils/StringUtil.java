/*
 * Validates and normalizes phone numbers, passwords and Chinese text, with helpers for random
 * numbers, card suffixes and version codes. Phone checks chain together: formatNumber strips a
 * country prefix and separators, the private checkphone matches an 11-digit mobile pattern, and
 * isPhoneNumber also rejects ascending or repeated digit strings through isOrder and isSame.
 */
package com.valrodor.crowd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 判断只否为手机号
     *
     * @param number
     * @return
     */
    public static boolean isMobileNO(String number) {
        return checkphone(number);
    }

    /**
     * 如果位数多于11则取最后的11位得到手机号
     *
     * @param number
     * @return
     */
    public static String get11Number(String number) {
        if (!TextUtils.isEmpty(number)) {
            number = number.trim();
            if (!TextUtils.isEmpty(number) && number.length() > 11) {
                // Keeps the last 11 characters, e.g. the 15-character "008613800138000" starts at
                // index 4 and becomes "13800138000".
                int startIndex = number.length() - 11;
                try {
                    number = number.substring(startIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return number;
    }

    /**
     * 判断是否为区号
     *
     * @param number
     * @return
     */
    public static boolean isHaveArea(String number) {
        // Keeps digits only, then needs at least five of them, a leading zero and no mobile match;
        // number must not be null.
        String s = number.replaceAll("[^\\d]", "");
        return s.length() >= 5 && !StringUtil.isMobileNO(s) && s.startsWith("0");
    }

    /**
     * 格式化 去除多余字符
     *
     * @param number
     * @return
     */
    public static String formatNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            try {
                // "86" is stripped before the three-character prefixes are tested, so
                // "8613800138000" becomes "13800138000", while "+86" and "086" are caught by the
                // second test.
                if (number.startsWith("86")) {
                    number = number.substring(2);
                }
                if (number.startsWith("+86") || number.startsWith("086")) {
                    number = number.substring(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: "+86 138-0013-8000" loses "+86", then its spaces and dashes, leaving
            // "13800138000".
            number = number.replaceAll(" ", "");
            number = number.replaceAll("-", "");
            number = number.replaceAll("_", "");

        } else
            number = "";
        return number;

    }

    // 判断一个字符串是否都为数字
    public static boolean isNumeric(String str) {
        // The star allows zero digits, so an empty string returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String getResourcesString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 密码只由数字字母组成 长度在6到18位
     */
    public static boolean checkPassword(String str) {
        // Accepts letters and digits only, 6 to 18 long: "abc123" passes and "abc12" fails.
        String reg = "^[a-zA-Z0-9]{6,18}$";
        int len = str.length();
        return (len >= 6 && len <= 18 && str.matches(reg));
    }

    /**
     * 检查手机号是标准的手机格式
     */
    private static boolean checkphone(String phoneNumber) {
        phoneNumber = StringUtil.formatNumber(phoneNumber);
        // Requires eleven digits: a 1, then 3, 4, 5, 7 or 8, then nine more.
        String reg = "^1[34578][0-9]{9}$";
        return (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches(reg));
    }

    /**
     * 获取随机数
     */
    public static int getRandomNum(int min, int max) {
        Random random = new Random();
        // The result lies in min to max inclusive, e.g. 1 and 6 give nextInt(6)+1, so 1 to 6; a
        // max below min makes nextInt throw IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * 判断字符串是否为序列
     */

    private static boolean isOrder(String str) {
        // True for empty or all-digit strings found inside the run of printable ASCII 33 to 126,
        // which means ascending consecutive digits: "3456" is true, and "3465" and "6543" are
        // false.
        boolean flag = false;
        String beginchar = "";

        // 创建一个字符串：从ASCCI 33-126的可见字符（亦能够显示）
        for (int i = 33; i < 127; i++) {
            char ch = Character.toChars(i)[0];
            beginchar += ch;
        }

        // 判断字符串是否为空或只由数字组成
        if (TextUtils.isEmpty(str) || str.matches("(\\d)+")) {
            // 如果创建的字符串包括str，则str为有序序列
            if (beginchar.contains(str)) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 判断字符串是否为重复
     */
    private static boolean isSame(String str) {
        // True when the whole string is its first character repeated, e.g. "1111" builds the regex
        // "1{4}" and matches; empty input or a thrown exception gives false.
        boolean flag = false;

        try {
            if (!TextUtils.isEmpty(str)) {
                // 截取字符串首字符
                String beginStr = str.substring(0, 1);
                // 创建一个字符串{首字符具有的最大次数}的正则表达式
                String regex = beginStr + "{" + (str.length()) + "}";

                if (str.matches(regex)) flag = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 判断字符串是否为合适的电话号码
     */
    public static boolean isPhoneNumber(String num) {
        boolean flag = false;
        // The raw length must be 3 to 20 before formatting, otherwise the result is false.
        if (!TextUtils.isEmpty(num) && num.length() >= 3 && num.length() <= 20) {
            flag = true;

            // 对字符串进行规范化
            num = StringUtil.formatNumber(num);

            // 对于空字符串，视为不是规范的电话号码
            if (TextUtils.isEmpty(num)) flag = false;
                // 不是规范手机号时，确保不是有序排列、不是重复数字
            else if ((!num.startsWith("1") || num.length() != 11 || !StringUtil.isMobileNO(num))
                    && (isOrder(num) || isSame(num))) flag = false;
        }

        // A valid mobile number is never rejected by isOrder or isSame; "123456" is not a mobile
        // number and is ascending, so it returns false.
        return flag;
    }

    /**
     * 检查手机号是标准的手机格式
     */
    public static boolean checkphone(String phoneNumber, Context context) {
        // Unlike the private overload, this one does not run formatNumber first, and it shows a
        // short toast telling whether the number was malformed or empty.
        boolean b = false;
        String reg = "^1[3,4,5,7,8][0-9]{9}$";
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches(reg)) {
            b = true;
        } else if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches(reg)) {
            Toast.makeText(context, "输入的手机号有误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    // 判断汉字
    public static boolean validatorChinese(String string, Context context) {
        boolean b = false;
        if (!TextUtils.isEmpty(string)) {

            // With matches, every character must fall between U+4E00 and U+9FA5; empty input was
            // already rejected.
            String str = "[\u4e00-\u9fa5]*$";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(string);
            if (m.matches()) {
                b = true;
            }
        }
        return b;

    }

    /**
     * 提取银行卡后四位
     *
     * @param cardNumber
     * @return
     */
    public static String subCardNumber(String cardNumber) {
        // Returns the last four characters, e.g. "1234567890" gives "7890"; non-empty input
        // shorter than four throws StringIndexOutOfBoundsException.
        return (cardNumber != null && cardNumber.length() != 0) ? cardNumber.substring(cardNumber.length() - 4, cardNumber.length()) : "";
    }

    /**
     * 24 * 60 * 60 * 1000 milliseconds; the week constant is seven times this.
     */
    static final long MILLIS_ONE_DAY = 86400000L;
    static final long MILLIS_ONE_WEEK = 604800000L;

    /**
     * 获取版本的VerCode值
     */
    public static int getVersionCode(Activity context) {
        // Stays 0 when the lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;


    }


}
