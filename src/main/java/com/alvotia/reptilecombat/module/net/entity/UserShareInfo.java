/*
 * Holds a user's share link and code with total and today's reward counts.
 */
package com.alvotia.reptilecombat.module.net.entity;

public class UserShareInfo {
    public String share_link;
    public String share_code;
    public int total_reward;
    public int today_reward;
}
