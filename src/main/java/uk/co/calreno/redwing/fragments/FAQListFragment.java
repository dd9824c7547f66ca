/*
 * Shows a scrolling list of FAQ questions fetched from the server. onCreateView creates an empty
 * list, attaches an adapter backed by that list, and then starts the request. On success, each
 * element of the "Data" array becomes an FAQItem appended to the same list, and the adapter is
 * told to redraw. Tapping a row opens a detail screen carrying that item's question and answer.
 * The list is shared between the fragment and its inner adapter, so it must exist before the
 * adapter is asked for its count.
 */
package uk.co.calreno.redwing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.FAQDetailActivity;
import uk.co.calreno.redwing.R;
import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.models.FAQItem;

public class FAQListFragment extends Fragment {

    /**
     * Recreated on every onCreateView, so a rebuilt view starts empty and fetches the list again.
     */
    private ArrayList<FAQItem> faqItems;

    private RecyclerView recycler_view;

    private FAQItemAdapter faqItemAdapter;

    public static FAQListFragment newInstance() {
        FAQListFragment fragment = new FAQListFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faqlist, container, false);

        // Created before the adapter is attached, so getItemCount returns 0 until data arrives.
        faqItems = new ArrayList<>();

        recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);

        faqItemAdapter = new FAQItemAdapter();
        recycler_view.setAdapter(faqItemAdapter);

        RequestParams params = new RequestParams();

        RestClient.get(getActivity(), "faq/list", params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    JSONArray data = jsonObject.getJSONArray("Data");

                    // A JSONException on any element ends the loop and skips the notify below.
                    // Items already appended stay in the list.
                    for (int i=0; i < data.length(); i++) {
                        faqItems.add(new FAQItem(data.getJSONObject(i)));
                    }

                    // One full refresh after all items are appended, instead of one per item.
                    faqItemAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {
                // Once the fragment has left its activity there is no screen to tell.
                if (getActivity() == null) {
                    return;
                }
                if (jsonObject == null) {
                    Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        // Expects {"Error": ["message", ...]} and shows the first entry.
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(getActivity(), errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e) {
                        Toast.makeText(getActivity(), "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * An inner class, so it can reach faqItems and getActivity directly.
     */
    public class FAQItemAdapter extends RecyclerView.Adapter<FAQItemAdapter.BaseViewHolder> {

        @Override
        public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FAQViewHolder holder;
            View v;

            // There is only one view type, so the default branch is always taken.
            switch (viewType) {
                default:
                    v = LayoutInflater.from(getActivity())
                            .inflate(R.layout.row_faq_list_item, parent, false);

                    holder = new FAQViewHolder(v);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates FAQViewHolder.
            final FAQViewHolder item_holder = (FAQViewHolder) holder;

            item_holder.text_question.setText(faqItems.get(position).getQuestion());

            // Holders are recycled, so the listener is replaced on every bind and looks up the
            // item by the position given here.
            item_holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FAQDetailActivity.class);
                    // Passes both strings as extras, so the detail screen needs no request of its
                    // own.
                    intent.putExtra("question", faqItems.get(position).getQuestion());
                    intent.putExtra("answer", faqItems.get(position).getAnswer());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return faqItems.size();
        }

        /**
         * The declared holder type of the adapter; FAQViewHolder extends it with the question text
         * view.
         */
        public class BaseViewHolder extends RecyclerView.ViewHolder {

            public BaseViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FAQViewHolder extends BaseViewHolder {

            private TextView text_question;

            public FAQViewHolder(View itemView) {
                super(itemView);

                text_question = (TextView) itemView.findViewById(R.id.text_question);
            }
        }
    }
}
