/*
 * Shows one FAQ entry whose question and answer arrive as the "question" and "answer" intent
 * extras, putting the question in the action bar title and both texts into the screen's two text
 * views; the up button just closes the screen.
 */
package uk.co.calreno.redwing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class FAQDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqdetail);

        // getExtras returns null when the intent has no extras, so callers must always supply
        // them.
        Bundle extras = getIntent().getExtras();
        String question = extras.getString("question");
        String answer = extras.getString("answer");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(question);
        }

        TextView text_question = (TextView) findViewById(R.id.text_question);
        text_question.setText(question);

        TextView text_answer = (TextView) findViewById(R.id.text_answer);
        text_answer.setText(answer);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean continueToSuper = true;

        int id = item.getItemId();


        // Unlike the trip screen, no result is set before finishing.
        if (id == android.R.id.home) {
            finish();
            continueToSuper = false;
        }

        if (continueToSuper) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }

    }


}
