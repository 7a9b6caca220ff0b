/*
 * Checks the length of login fields and returns "1" when valid or a localized error string
 * otherwise, so callers compare the result with "1" instead of testing for null.
 */
package app.account.store;

import android.content.Context;

import app.login.util.StringUtils;

public class InputValidator {

    /**
     * 校验密码：长度6-12个字符
     * @param password
     * @return 合法返回"1"，否则返回错误提示
     */
    public static String validatePassword(String password, Context context) {
        // Length counts chars with no trimming: "abcdef" passes, while "abc12" (5 chars) and any
        // 13-char string fail; validateAccount applies the same 6 to 12 rule.
        if (!StringUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 12) {
            return "1";
        }
        return StringUtils.getString(context,"htsd_password_reg_error");
    }


    /**
     * 校验账号：长度6-12个字符
     * @param userName
     * @return 合法返回"1"，否则返回错误提示
     */
    public static String validateAccount(String userName,Context context) {
        if (!StringUtils.isEmpty(userName) && userName.length() >= 6 && userName.length() <= 12) {
            return "1";
        }
        return StringUtils.getString(context, "htsd_account_reg_error");
    }
}
