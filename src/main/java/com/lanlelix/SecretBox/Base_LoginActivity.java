/*
 * Empty compat activity; the tests expect a set passkey to lead here.
 */
package com.lanlelix.SecretBox;

import android.support.v7.app.AppCompatActivity;

public class Base_LoginActivity extends AppCompatActivity {
}
