/*
 * Holds one ranking entry's username, score and key; the empty constructor leaves them null and
 * zero.
 */
package com.peldevo.apps.planetdestroy;

public class User {

    public String username;
    public int score;
    public String key;
    public User() {
    }

    public User(String username, int score, String key) {
        this.username = username;
        this.score = score;
        this.key = key;
    }
}
