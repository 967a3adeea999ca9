/*
 * Entry screen that sends the user either to registration, tagged with a Cimahi-resident flag, or
 * to login; each click handler builds an Intent and starts the next activity.
 */
package id.lorviro.pesduk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import id.lorviro.pesduk.activities.LoginActivity;
import id.lorviro.pesduk.activities.RegistrasiActivity;

public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
    }

    public void isNonCimahiClick(View view){
        Bundle b = new Bundle();
        // The flag is the string "N" here and "Y" in isCimahiClick, always under the "is_cimahi"
        // key, so the registration screen receives one of exactly two values.
        b.putString("is_cimahi", "N");

        Intent i = new Intent(FirstActivity.this, RegistrasiActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    public void isCimahiClick(View view){
        Bundle b = new Bundle();
        b.putString("is_cimahi", "Y");

        Intent i = new Intent(FirstActivity.this, RegistrasiActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    public void loginClick(View view){
        startActivity(new Intent(FirstActivity.this, LoginActivity.class));
    }
}
