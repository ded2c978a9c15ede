/*
 * Exercises the three repository singletons against Robolectric's application context; each test
 * calls init with that context before writing, reading back and deleting. Terminals are checked
 * for which fields update and updateConfig change, reverses for deletion by invoice and terminal
 * together, and logs for the switch given to init and for lookup by day, invoice and terminal.
 */
package csp.baccredomatic.com.middleware.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import csp.baccredomatic.com.middleware.enums.LogType;
import csp.baccredomatic.com.middleware.models.LogAcople;
import csp.baccredomatic.com.middleware.models.Reverse;
import csp.baccredomatic.com.middleware.models.Terminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every terminal built here has id T0000001 and the same create date, so add, update and
     * updateConfig all act on one record.
     */
    private static Terminal terminal(String configJson, String lastCheck) {
        Terminal terminal = new Terminal();
        terminal.setTerminalId("T0000001");
        terminal.setCreateDate("2026-12-01");
        terminal.setConfigJson(configJson);
        terminal.setLastCheck(lastCheck);
        return terminal;
    }

    @Test
    public void terminalsAreStoredUpdatedAndReadBack() {
        TerminalRepository repository = TerminalRepository.getInstance();
        repository.init(context);

        assertTrue(repository.add(terminal("{\"a\":1}", "2026-12-01")));
        // update changes only LastCheck: the new ConfigJson is dropped and the one from add stays.
        assertTrue(repository.update(terminal("{\"ignored\":0}", "2026-12-02")));
        assertEquals("{\"a\":1}", repository.get("T0000001").getConfigJson());
        assertEquals("2026-12-02", repository.get("T0000001").getLastCheck());

        // updateConfig replaces ConfigJson and LastCheck but keeps CreateDate.
        assertTrue(repository.updateConfig(terminal("{\"a\":2}", "2026-12-03")));
        Terminal stored = repository.get("T0000001");
        assertEquals("{\"a\":2}", stored.getConfigJson());
        assertEquals("2026-12-03", stored.getLastCheck());
        assertEquals("2026-12-01", stored.getCreateDate());

        // An unknown id gives a Terminal whose id is null, not null itself, so the check is on
        // getTerminalId.
        assertNull(repository.get("T9999999").getTerminalId());
    }

    private static Reverse reverse(String invoice) {
        Reverse reverse = new Reverse();
        reverse.setInvoice(invoice);
        reverse.setTerminal("T0000001");
        return reverse;
    }

    @Test
    public void reversesAreStoredAndDeleted() {
        ReverseRepository repository = ReverseRepository.getInstance();
        repository.init(context);

        assertTrue(repository.add(reverse("000001")));
        assertTrue(repository.add(reverse("000002")));
        assertTrue(repository.add(reverse("000003")));
        // Same invoice as the second reverse, on another terminal.
        Reverse otherTerminal = reverse("000002");
        otherTerminal.setTerminal("T0000002");
        assertTrue(repository.add(otherTerminal));
        assertEquals(4, repository.read().size());

        // Only the T0000001 reverse with invoice 000002 goes; the one on T0000002 stays, so
        // deletion matches invoice and terminal together, and read keeps insertion order.
        assertTrue(repository.delete(reverse("000002")));
        assertEquals("000001", repository.read().get(0).getInvoice());
        assertEquals("000003", repository.read().get(1).getInvoice());
        assertEquals("T0000002", repository.read().get(2).getTerminal());
        assertEquals(3, repository.read().size());

        // deleteAll empties the store whatever the terminal.
        assertTrue(repository.deleteAll());
        assertEquals(0, repository.read().size());
    }

    private static LogAcople log(String message, String invoice) {
        LogAcople log = new LogAcople(LogType.INFORMATION, message);
        log.setInvoice(invoice);
        log.setTerminal("T0000001");
        return log;
    }

    @Test
    public void logsAreWrittenWhileOnFoundAndDeleted() {
        LogRepository repository = LogRepository.getInstance();
        // With logging off, add writes nothing and returns false.
        repository.init(context, false);
        assertFalse(repository.add(log("apagado", "000001")));

        repository.init(context, true);
        assertTrue(repository.add(log("uno", "000001")));
        assertTrue(repository.add(log("dos", "000001")));
        assertTrue(repository.add(log("otra factura", "000002")));

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // get_logs filters on the day as yyyy-MM-dd, the invoice and the terminal, so the 000002
        // log and other days or terminals are left out.
        assertEquals(2, repository.get_logs(today, "000001", "T0000001").size());
        // Logs come back in the order written.
        assertEquals("uno", repository.get_logs(today, "000001", "T0000001").get(0).getMessage());
        assertEquals(0, repository.get_logs("2000-01-01", "000001", "T0000001").size());
        assertEquals(0, repository.get_logs(today, "000001", "T0000002").size());

        // delete_Logs removes every log, those of other invoices too.
        assertTrue(repository.delete_Logs());
        assertEquals(0, repository.get_logs(today, "000002", "T0000001").size());
    }
}
