/*
 * Shows the constitution's schedules in a list and opens the PDF viewer at the page tied to the
 * tapped schedule. The labels and page numbers live in two static lists on AppConstants, which
 * onResume fills once if empty. The adapter reads those lists directly on every draw, with no copy
 * of its own. A tap joins the entries at the same position into a title and passes the parsed page
 * to OpenPDFFile.
 */
package com.dalnedor.PakistanConstitutionUrdu.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.dalnedor.PakistanConstitutionUrdu.AppConstants;
import com.dalnedor.PakistanConstitutionUrdu.PDF.OpenPDFFile;
import com.dalnedor.PakistanConstitutionUrdu.R;

public class SchedulesFragment extends Fragment {

    /**
     * Built in onCreateView and refreshed in onResume, which the fragment lifecycle runs after the
     * view exists.
     */
    ScheduleAdapter adapter;

    /**
     * Appends seven label pairs to the shared static list. Only each pair's first value is read in
     * this file, for the row text and the tap title.
     */
    private void addSchedules(){
        AppConstants.scheduleNames.add(new Pair<>("جدول اول", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول دوم", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول سوم", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول چہارم", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول پنجم", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول ششم", "***"));
        AppConstants.scheduleNames.add(new Pair<>("جدول ہفتم", "***"));
    }

    // Schedule titles paired with the PDF page each one starts on
    private void addScheduleHeadings(){
        AppConstants.scheduleHeadings.add(new Pair<>("آرٹیکل ٨ (١) اور (٢) کے نفاذ سے مستثنیٰ قوانین", "218"));
        AppConstants.scheduleHeadings.add(new Pair<>("صدر کا انتخاب", "223"));
        AppConstants.scheduleHeadings.add(new Pair<>("عہدوں کے حلف", "228"));
        AppConstants.scheduleHeadings.add(new Pair<>("قانون سازی کی فہرستیں", "244"));
        AppConstants.scheduleHeadings.add(new Pair<>("ججوں کے مشاہرے اور شرائط ملازمت", "252"));
        AppConstants.scheduleHeadings.add(new Pair<>("[حذف کر دیا گیا]", "256"));
        AppConstants.scheduleHeadings.add(new Pair<>("[حذف کر دیا گیا]", "256"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the articles layout with no parent, then swaps its heading text for the schedules
        // string.
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_articles, null);
        ((TextView)view.findViewById(R.id.tvHeading)).setText(getString(R.string.schedules));
        ListView listview = view.findViewById(R.id.listview);
        adapter = new ScheduleAdapter(getContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), OpenPDFFile.class);
                // Joins the label and heading at the tapped position with ". ", so both static
                // lists must reach at least that position.
                String title = AppConstants.scheduleNames.get(position).first + ". " + AppConstants.scheduleHeadings.get(position).first;
                // The page string must hold only digits, or parseInt throws NumberFormatException;
                // for example "244" becomes the int 244 sent as the "index" extra.
                intent.putExtra("index", Integer.parseInt(AppConstants.scheduleHeadings.get(position).second));
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are static, so they outlive this fragment; the empty check stops a second
        // resume from appending seven duplicates. Each list is checked on its own, so one can be
        // filled while the other is not.
        if(AppConstants.scheduleNames.isEmpty())
            addSchedules();
        if(AppConstants.scheduleHeadings.isEmpty())
            addScheduleHeadings();
        // Redraws the rows after the lists may have been filled, because the adapter reads the
        // lists directly.
        adapter.notifyDataSetChanged();
    }

    class ScheduleAdapter extends BaseAdapter {

        private Context context;

        public ScheduleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count follows scheduleHeadings, but getView also reads scheduleNames at the same index,
            // so both lists must hold the same number of entries in matching order.
            return AppConstants.scheduleHeadings.size();
        }

        @Override
        public Object getItem(int position) {
            return AppConstants.scheduleHeadings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as it is, and only its two texts are set again below.
            if(row == null){
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_item_amendment, parent, false);
            }
            TextView art1 = row.findViewById(R.id.art1);
            TextView art2 = row.findViewById(R.id.art2);
            Pair<String, String> heading = AppConstants.scheduleHeadings.get(position);
            Pair<String, String> name = AppConstants.scheduleNames.get(position);
            // The heading goes in the art2 view and the schedule label in art1, both taken from
            // the same position.
            art2.setText(heading.first);
            art1.setText(name.first);
            return row;
        }
    }
}
