/*
 * Checks TransactionLogViewModel's static rules for which transactions are debits and how each one
 * is described. It then checks the filtered list the view model publishes. Transactions are stored
 * as JSON rows through TransactionDao, loaded, narrowed by a date and by search text, and read
 * back from the subscribed stream. store must run before load, because the view model reads what
 * the DAO holds. Every later check goes through assertShown, since list updates are polled rather
 * than read at once.
 */
package com.drabevo.vsuite.android.agency.zanaco.view_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabevo.vsuite.android.agency.zanaco.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.zanaco.model.entity.Transaction;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.flow.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TransactionLogViewModelTest {

    @Test
    public void debitsArePaymentsWithdrawalsAndReversedDeposits() {
        // A plain deposit is not a debit, while a withdrawal is, with no message type set on
        // either.
        assertFalse(TransactionLogViewModel.isDebitTransaction(transaction("DEPOSIT", null, null, null, null)));
        assertTrue(TransactionLogViewModel.isDebitTransaction(transaction("WITHDRAWAL", null, null, null, null)));

        // Setting the message type to REVERSAL turns the same deposit into a debit.
        TransactionDto reversedDeposit = transaction("DEPOSIT", null, null, null, null);
        reversedDeposit.setMessageType("REVERSAL");
        assertTrue(TransactionLogViewModel.isDebitTransaction(reversedDeposit));
        // A payment marked reversal, here in lowercase, is expected not to count as a debit.
        TransactionDto reversedPayment = transaction("PAYMENT", null, null, null, null);
        reversedPayment.setMessageType("reversal");
        assertFalse(TransactionLogViewModel.isDebitTransaction(reversedPayment));
    }

    @Test
    public void descriptionFollowsTypeAndForPaymentsTheExtendedTypeAndPayee() {
        // The type is matched without regard to case, so lowercase deposit still gives Deposit.
        // The extended type changes nothing outside payments, as the withdrawal with CASH_OUT
        // shows.
        assertEquals("Deposit", description("deposit", null, null));
        assertEquals("Withdrawal", description("WITHDRAWAL", "CASH_OUT", null));
        // For payments, extended type BILL gives the Bill prefix and prepaid gives Airtime, and
        // the payee follows after a colon.
        assertEquals("Bill Payment: ZESCO", description("PAYMENT", "BILL", "ZESCO"));
        assertEquals("Airtime Payment: MTN", description("PAYMENT", "prepaid", "MTN"));
        // With no extended type the label is plain Payment, and an empty payee drops the colon
        // part entirely.
        assertEquals("Payment: Shop", description("PAYMENT", null, "Shop"));
        assertEquals("Payment", description("PAYMENT", null, ""));
        // A null type falls through to Unknown rather than throwing.
        assertEquals("Unknown", description(null, null, null));
    }

    @Test
    public void dateKeepsTransactionsUpToItsInstantAndSearchMatchesDescriptionOrResponseCodeName() throws Exception {
        // The deposit is created exactly at date and the payment one millisecond later. So
        // setDate(date) keeps only the deposit, meaning the cut-off includes its own instant and
        // excludes anything after it.
        Date date = new Date(1700000000000L);
        store(transaction("DEPOSIT", null, null, "000", date), transaction("PAYMENT", "BILL", "ZESCO", "051", new Date(date.getTime() + 1)));
        TransactionLogViewModel viewModel = new TransactionLogViewModel();
        AtomicReference<List<TransactionDto>> shown = new AtomicReference<>();
        // Subscribing before load means the first published list is already captured in shown.
        viewModel.getTransactions().subscribe(shown::set);

        viewModel.load();
        assertShown(shown, "Deposit", "Bill Payment: ZESCO");
        viewModel.setDate(date);
        assertShown(shown, "Deposit");
        // A null date removes the date filter and both rows return.
        viewModel.setDate(null);
        assertShown(shown, "Deposit", "Bill Payment: ZESCO");

        // The search is matched against the description without regard to case, so "bill p" finds
        // "Bill Payment: …".
        viewModel.setSearch("bill p");
        assertShown(shown, "Bill Payment: ZESCO");
        // "approved" appears in neither description, so it must match the deposit through its
        // response code 000. "Insufficient" likewise reaches the payment only through code 051.
        viewModel.setSearch("approved");
        assertShown(shown, "Deposit");
        viewModel.setSearch("Insufficient");
        assertShown(shown, "Bill Payment: ZESCO");
    }

    /**
     * Builds a DTO from the given fields; any of them may be null, and the tests rely on that.
     */
    private static TransactionDto transaction(String type, String extendedType, String payee, String responseCode, Date created) {
        TransactionDto transaction = new TransactionDto();
        transaction.setType(type);
        transaction.setExtendedType(extendedType);
        transaction.setPayee(payee);
        transaction.setResponseCode(responseCode);
        transaction.setCreated(created);
        return transaction;
    }

    /**
     * Runs the description rule on a DTO that has no response code and no created date.
     */
    private static String description(String type, String extendedType, String payee) {
        return TransactionLogViewModel.getTransactionDescription(transaction(type, extendedType, payee, null, null));
    }

    /**
     * Each DTO is serialised to JSON as a row's data, with ids "0", "1", … taken from the list
     * size at that moment. All rows are handed to a single replace call.
     */
    private static void store(TransactionDto... transactionDtos) {
        List<Transaction> transactions = new ArrayList<>();
        for (TransactionDto transactionDto : transactionDtos) {
            Transaction transaction = new Transaction();
            transaction.setId(String.valueOf(transactions.size()));
            transaction.setData(Util.toJson(transactionDto));
            transactions.add(transaction);
        }
        IocUtil.inject(TransactionDao.class).replace(transactions);
    }

    /**
     * Waits out the search debounce for the list to show these descriptions, in order.
     */
    private static void assertShown(AtomicReference<List<TransactionDto>> shown, String... descriptions) throws InterruptedException {
        List<String> expected = Arrays.asList(descriptions);
        List<String> actual = null;
        // Up to 50 rounds of idling the main looper and sleeping 50 ms (about 2.5 s) until the
        // shown descriptions equal the expected ones in order. A stream that has not emitted yet
        // counts as an empty list. If time runs out, the final assertEquals reports the last list
        // seen.
        for (int i = 0; i < 50 && !expected.equals(actual); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            actual = new ArrayList<>();
            for (TransactionDto transactionDto : shown.get() == null ? new ArrayList<TransactionDto>() : shown.get()) {
                actual.add(TransactionLogViewModel.getTransactionDescription(transactionDto));
            }
        }
        assertEquals(expected, actual);
    }
}
