/*
 * Holds a login ID and a token as mutable strings, each starting empty rather than null, with
 * getters and setters that store any value given, null included.
 */
package Model;

public class LoginModel {
    private String LoginID = "";
    private String Token = "";

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String loginID) {
        this.LoginID = loginID;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }


}
