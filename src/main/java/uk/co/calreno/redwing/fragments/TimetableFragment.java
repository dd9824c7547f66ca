package uk.co.calreno.redwing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.redwing.R;
import uk.co.calreno.redwing.lib.CreateaResponseHandler;
import uk.co.calreno.redwing.lib.RestClient;
import uk.co.calreno.redwing.lib.TimetableItemAdapter;
import uk.co.calreno.redwing.models.TimetableItem;

/**
 * Lists the timetable's headings and trips. Tapping a trip opens TripDetailActivity, and the
 * timetable is loaded again when it returns.
 */
public class TimetableFragment extends Fragment {

    private ArrayList<TimetableItem> timetableItems;

    private RecyclerView recycler_view;

    private TimetableItemAdapter timetableItemAdapter;

    public static TimetableFragment newInstance() {
        TimetableFragment fragment = new TimetableFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timetable, container, false);

        timetableItems = new ArrayList<>();

        recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);

        timetableItemAdapter = new TimetableItemAdapter(getActivity(), timetableItems, this);
        recycler_view.setAdapter(timetableItemAdapter);

        getTimetable();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TimetableItemAdapter.RESULT_FROM_TRIP) {
            getTimetable();
        }
    }

    private void getTimetable() {
        RequestParams params = new RequestParams();

        RestClient.get(getActivity(), "timetables/list", params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                try {
                    JSONArray data = jsonObject.getJSONArray("Data");

                    timetableItems.clear();
                    for (int i = 0; i < data.length(); i++) {
                        timetableItems.add(new TimetableItem(data.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                timetableItemAdapter.notifyDataSetChanged();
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
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(getActivity(), errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e) {
                        Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
