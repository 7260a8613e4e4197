package com.taobao.login4android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the Taobao sign-in library's Login: the signed-in user is the one the setting
 * settle.user names (read at each call; absent or empty: no one is signed in). Nicks come from
 * stubs/resources/login/users.properties (user id = nick).
 */
public class Login {

    private static final String USERS_FILE = "login/users.properties";

    /** The signed-in user's id, or null when no one is signed in. */
    public static String getUserId() {
        String userId = System.getProperty("settle.user");
        if (userId == null || userId.length() == 0) {
            return null;
        }
        return userId;
    }

    /** The signed-in user's nick, or null when no one is signed in or the user has none. */
    public static String getNick() {
        String userId = getUserId();
        if (userId == null) {
            return null;
        }
        Properties users = new Properties();
        InputStream in = Login.class.getClassLoader().getResourceAsStream(USERS_FILE);
        if (in == null) {
            throw new IllegalStateException("missing data file " + USERS_FILE);
        }
        try {
            users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + USERS_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return users.getProperty(userId);
    }
}
