package uk.co.calreno.redwing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.calreno.redwing.fragments.ContactFragment;
import uk.co.calreno.redwing.fragments.FAQListFragment;
import uk.co.calreno.redwing.fragments.TimetableFragment;
import uk.co.calreno.redwing.models.AppUserItem;

/**
 * The customer's home: the timetable first, with the FAQ and contact screens a tab away.
 */
public class CustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_faq) {
                    showFragment(FAQListFragment.newInstance());
                } else if (id == R.id.navigation_contact) {
                    showFragment(ContactFragment.newInstance());
                } else {
                    showFragment(TimetableFragment.newInstance());
                }
                return true;
            }
        });

        if (savedInstanceState == null) {
            showFragment(TimetableFragment.newInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            AppUserItem.logout(this);
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
