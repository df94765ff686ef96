package scanner;

import com.taltario.activitycloud.management.TicketCheckFragment;

/**
 * Stand-in for the camera or barcode scanner (a device, not rebuilt here): a scan hands the code it
 * read, the SID that a ticket's QR code holds, to the ticket check page, no more.
 */
public final class CodeScanner {
    private CodeScanner() {
    }

    public static void scan(TicketCheckFragment page, String code) {
        page.checkIn(code);
    }
}
