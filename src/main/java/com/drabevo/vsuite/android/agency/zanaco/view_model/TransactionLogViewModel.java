/*
 * Holds the transaction log for display. load decodes cached rows from the local store. refresh
 * fetches transactions from TransactionApi, rewrites the store with them and publishes the fresh
 * list. Both post their list to transactionSubject on the UI thread. That subject is combined with
 * the selected date and the debounced search text and filtered into the transactions stream that
 * views subscribe to. The store and network calls run on whichever thread calls load or refresh;
 * only the publish step is posted to the UI thread.
 */
package com.drabevo.vsuite.android.agency.zanaco.view_model;

import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.zanaco.model.entity.Transaction;
import com.drabevo.vsuite.android.core.api.TransactionApi;
import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.ResponseCode;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class TransactionLogViewModel extends CoreViewModel {

    /**
     * Starts at construction time, so until setDate is called, transactions created after the view
     * model was built are filtered out.
     */
    private final BehaviorSubject<Date> dateSubject = BehaviorSubject.create(new Date());
    // Keeps transactions matching the search text and created no later than the selected date
    private final Func3<List<TransactionDto>, Date, String, List<TransactionDto>> filterTransactions = new Func3<List<TransactionDto>, Date, String, List<TransactionDto>>() {
        @Override
        public List<TransactionDto> call(List<TransactionDto> transactionDtos, Date date, String search) {
            List<TransactionDto> filteredTransactions = new LinkedList<>();

            for (TransactionDto transactionDto : transactionDtos) {
                // An empty search skips the text test. Otherwise the description or the
                // response-code name must contain the search text, both compared in upper case.
                // For example, "dep" keeps a transaction described as "Deposit".
                if (StringUtils.isNotEmpty(search)) {
                    if (!(getTransactionDescription(transactionDto).toUpperCase().contains(search.toUpperCase())
                            || ResponseCode.getName(transactionDto.getResponseCode().toUpperCase()).contains(search.toUpperCase()))) {
                        continue;
                    }
                }

                // A null date disables the cut-off. A transaction created exactly at the date is
                // kept, because after is strict.
                if (date != null) {
                    if (transactionDto.getCreated().after(date)) {
                        continue;
                    }
                }

                filteredTransactions.add(transactionDto);
            }

            return filteredTransactions;
        }
    };
    /**
     * The empty initial text means no search filter is applied until setSearch is called.
     */
    private final BehaviorSubject<String> searchSubject = BehaviorSubject.create("");

    private final TransactionApi transactionApi = IocUtil.inject(TransactionApi.class);
    private final TransactionDao transactionDao = IocUtil.inject(TransactionDao.class);

    /**
     * Starts as an empty list, so the filtered stream emits an empty list until load or refresh
     * publishes.
     */
    private final BehaviorSubject<List<TransactionDto>> transactionSubject = BehaviorSubject.create(new LinkedList<TransactionDto>());

    /**
     * combineLatest emits only once every input has a value. The search input reaches it through a
     * 500 ms debounce, so the first list, and each list after a search change, arrives about half
     * a second later. It is delivered on the UI thread, after the lists published there before it.
     */
    private final Observable<List<TransactionDto>> transactions =
            Observable.combineLatest(
                    transactionSubject,
                    dateSubject,
                    searchSubject.debounce(500, TimeUnit.MILLISECONDS, Schedulers.from(this::runOnUiThread)),
                    filterTransactions
            );

    public static Flow createResultFormFlow(TransactionDto transactionDto) {
        return new ResultFormFlow(transactionDto)
                .create();
    }

    public Observable<Date> getDate() {
        return dateSubject;
    }

    public void setDate(Date date) {
        this.dateSubject.onNext(date);
    }

    /**
     * Chooses a label by type, and for payments by extended type, comparing without case. For
     * example, type "payment" with extended type "PREPAID" and payee X gives "Airtime Payment: X".
     * Any type not listed gives "Unknown".
     */
    public static String getTransactionDescription(TransactionDto transaction) {
        if ("DEPOSIT".equalsIgnoreCase(transaction.getType())) {
            return "Deposit";
        } else if ("PAYMENT".equalsIgnoreCase(transaction.getType())) {
            if ("BILL".equalsIgnoreCase(transaction.getExtendedType())) {
                return "Bill Payment: " + transaction.getPayee();
            } else if ("PREPAID".equalsIgnoreCase(transaction.getExtendedType())) {
                return "Airtime Payment: " + transaction.getPayee();
            } else if (!StringUtils.isEmpty(transaction.getPayee())) {
                return "Payment: " + transaction.getPayee();
            } else {
                return "Payment";
            }
        } else if ("PURCHASE".equalsIgnoreCase(transaction.getType())) {
            return "Purchase";
        } else if ("WITHDRAWAL".equalsIgnoreCase(transaction.getType())) {
            return "Withdrawal";
        }

        return "Unknown";
    }

    /**
     * A reversal inverts the sense: a reversed DEPOSIT counts as a debit, and reversed debit types
     * do not. Unlike the description, this matching is case-sensitive, so a lower-case "payment"
     * is not a debit.
     */
    public static boolean isDebitTransaction(TransactionDto transactionDto) {
        List<String> debitTypes = Arrays.asList("ENQUIRY", "PAYMENT", "WITHDRAWAL", "PURCHASE");
        List<String> reversalCreditTypes = Collections.singletonList("DEPOSIT");

        if ("REVERSAL".equalsIgnoreCase(transactionDto.getMessageType())) {
            return reversalCreditTypes.contains(transactionDto.getType());
        }

        return debitTypes.contains(transactionDto.getType());
    }

    public Observable<List<TransactionDto>> getTransactions() {
        return transactions;
    }

    private void setTransactions(List<TransactionDto> transactionDtos) {
        transactionSubject.onNext(transactionDtos);
    }

    public void load() {

        // Each row keeps the whole DTO as JSON in its data field, as written by refresh, so
        // decoding it restores the full transaction.
        List<Transaction> transactions = transactionDao.get();
        final List<TransactionDto> transactionDtos = new LinkedList<>();

        for (Transaction transaction : transactions) {
            transactionDtos.add(Util.fromJson(transaction.getData(), TransactionDto.class));
        }

        // The list is handed to the subject on the UI thread, so subscribers receive lists in the
        // order they were posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTransactions(transactionDtos);
            }
        });
    }

    /**
     * One call to getTransactions is made, and only the content of the page it returns is stored
     * and shown.
     */
    public void refresh() {
        final PagedContent<TransactionDto> transactionDtos = transactionApi.getTransactions();
        List<Transaction> transactions = new LinkedList<>();

        for (TransactionDto transactionDto : transactionDtos.getContent()) {
            Transaction transaction = new Transaction();

            transaction.setId(transactionDto.getReference());
            transaction.setCreated(transactionDto.getCreated());
            transaction.setData(Util.toJson(transactionDto));

            transactions.add(transaction);
        }

        // The store is cleared before replace, so transactions the server no longer returns do not
        // linger in the cache that load reads.
        transactionDao.clear();
        transactionDao.replace(transactions);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTransactions(transactionDtos.getContent());
            }
        });
    }

    /**
     * Each value reaches the filter only after the debounce, so a burst of keystrokes yields one
     * filter pass with the last text.
     */
    public void setSearch(String search) {
        this.searchSubject.onNext(search);
    }
}
