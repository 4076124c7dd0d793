package com.alvotia.reptilecombat.activity;

public class HomeActivity extends BaseActivity {
    public void goBack() {
    }
}
