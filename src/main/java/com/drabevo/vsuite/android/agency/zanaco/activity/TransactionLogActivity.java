/*
 * Shows the transaction log screen: a list fed by the view model's transactions stream, a date
 * field and a search field that push filters into the view model, and pull-to-refresh. onCreate
 * builds each part in a fixed order. createListView and createDatePicker store Rx subscriptions
 * that onDestroy releases. The initial load and refresh run through AsyncRunner while the refresh
 * spinner is shown. Tapping a row opens FlowActivity with a result form built from that
 * transaction.
 */
package com.drabevo.vsuite.android.agency.zanaco.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabevo.vsuite.android.agency.zanaco.view_model.TransactionLogViewModel;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.util.AsyncRunner;
import com.drabevo.vsuite.android.core.util.DateUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.view.activity.CoreActivity;
import com.drabevo.vsuite.android.core.view.activity.FlowActivity;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DateDialogBuilder;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class TransactionLogActivity extends CoreActivity {

    /**
     * Assigned in createListView. Released in onDestroy.
     */
    private Subscription transactionsSubscription;
    /**
     * Assigned in createDatePicker. Released in onDestroy.
     */
    private Subscription dateSubscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateSubscription.unsubscribe();
        transactionsSubscription.unsubscribe();
    }

    @Override
    protected void setContentView() {
        setContentView(com.drabevo.vsuite.android.agency.zanaco.R.layout.activity_transaction_log);
    }

    @Override
    protected boolean isSecureActivity() {
        // Reports this screen as secure to CoreActivity.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createListView runs before createPullToRefresh, so the transactions subscription and
        // adapter exist before the initial load is started.
        createTitleAndIcon();
        createListView();
        createPullToRefresh();
        createDatePicker();
        createSearch();
    }

    private void createSearch() {
        EditText editText = findViewById(R.id.search_edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends the whole current text to the view model, including ""
                // when the field is cleared.
                getViewModel().setSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }
        });
    }

    private void createDatePicker() {
        final EditText dateEditText = findViewById(R.id.date_edit_text);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to today. If the field's text fails to parse, the stack trace is
                // printed and today is kept.
                Date date = new Date();

                if (!Strings.isNullOrEmpty(dateEditText.getText().toString())) {
                    try {
                        // Uses the same yyyy-MM-dd pattern that the date subscription below writes
                        // into the field, so the field's own text always parses back.
                        date = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(dateEditText.getText().toString());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                new DateDialogBuilder(getSupportFragmentManager())
                        .date(date)
                        .onDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months start at 0, so month + 1 passes the 1-based
                                // month to DateUtil.dateFrom (0 for January becomes 1). The choice
                                // goes only to the view model; the field is updated by the
                                // subscription below.
                                Date date = DateUtil.dateFrom(year, month + 1, day);
                                getViewModel().setDate(date);
                            }
                        })
                        .show();
            }
        });

        // The field mirrors the view model's date stream: null clears it, and any other date is
        // written as yyyy-MM-dd.
        dateSubscription = getViewModel().getDate().subscribe(new Action1<Date>() {
            @Override
            public void call(Date date) {
                if (date == null) {
                    dateEditText.setText(null);
                } else {
                    String value = DateFormat.format("yyyy-MM-dd", date).toString();
                    dateEditText.setText(value);
                }
            }
        });
    }

    private void createTitleAndIcon() {
        TextView textView = findViewById(R.id.textview_flow_title);
        // Either view may be absent from the layout, so each is set only when found.
        if (textView != null) {
            textView.setText(getText(R.string.transaction_log_title));
        }

        ImageView imageView = findViewById(R.id.imageview_flow_icon);
        if (imageView != null) {
            ResourceUtil.setTint(imageView, R.color.theme_icon_tint_primary);
        }
    }

    private void createListView() {
        final ListView listView = findViewById(R.id.transactions_list_view);
        final TransactionLogAdapter adapter = new TransactionLogAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the adapter item, so the tapped transaction is
                // the one opened.
                viewTransaction(adapter.getItem(position));
            }
        });

        // Emissions can follow refresh calls made inside AsyncRunner work, so the adapter update
        // is posted with runOnUiThread.
        transactionsSubscription = getViewModel().getTransactions().subscribe(new Action1<List<TransactionDto>>() {
            @Override
            public void call(List<TransactionDto> transactions) {
                // A null emission is treated as an empty list, which clears the rows.
                if (transactions == null) {
                    transactions = new LinkedList<>();
                }

                // An effectively final copy is needed for the anonymous Runnable because
                // transactions may be reassigned above.
                final List<TransactionDto> finalTransactions = transactions;
                TransactionLogActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear followed by addAll replaces the whole list with the latest
                        // emission instead of appending to it.
                        adapter.clear();
                        adapter.addAll(finalTransactions);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void createPullToRefresh() {
        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pull_to_refresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull calls refresh only, not load. Both the exception and result
                // handlers stop the spinner, so it ends whether refresh fails or succeeds.
                AsyncRunner.builder()
                        .method(new AsyncRunner.RunHandler() {
                            @Override
                            public Object run() {
                                getViewModel().refresh();
                                return null;
                            }
                        })
                        .onException(new AsyncRunner.ExceptionHandler() {
                            @Override
                            public void handle(Exception e) {
                                pullToRefresh.setRefreshing(false);
                            }
                        })
                        .onResult(new AsyncRunner.ResultHandler() {
                            @Override
                            public void handle(Object result) {
                                pullToRefresh.setRefreshing(false);
                            }
                        })
                        .run();
            }
        });

        // The spinner is shown before the initial work starts and is turned off by either handler
        // below.
        pullToRefresh.setRefreshing(true);

        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        // load is caught as Throwable and rethrown wrapped in RuntimeException so
                        // it can leave run(), whose override declares no checked exceptions. A
                        // failed load also skips refresh.
                        try {
                            getViewModel().load();
                        } catch (Throwable e) {
                            throw new RuntimeException(e);
                        }

                        // Runs only after load has returned normally.
                        getViewModel().refresh();
                        return null;
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception e) {
                        pullToRefresh.setRefreshing(false);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        pullToRefresh.setRefreshing(false);
                    }
                })
                .run();
    }

    public void viewTransaction(TransactionDto transactionDto) {
        Intent intent = new Intent(this, FlowActivity.class);
        // The transaction becomes a result form flow, serialised to JSON under the "PARAM" extra
        // that FlowActivity receives.
        intent.putExtra("PARAM", JsonUtil.toJson(TransactionLogViewModel.createResultFormFlow(transactionDto)));
        startActivity(intent);
    }

    @Override
    public TransactionLogViewModel getViewModel() {
        // Typed shortcut to the inherited lookup, used by every handler in this screen.
        return getViewModel(TransactionLogViewModel.class);
    }
}
