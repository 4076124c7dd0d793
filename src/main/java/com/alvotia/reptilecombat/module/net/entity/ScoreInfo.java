/*
 * One ranking row with nickname, avatar and score, as RankView's list displays it.
 */
package com.alvotia.reptilecombat.module.net.entity;

public class ScoreInfo {
    public String nickname;
    public int score;
    public String avatar;
}
