/*
 * Adds a security priced at 50 (rate 1/50) to a new book, imports a CSV price history for it
 * through SnapshotImporter, reopens the book, and checks the stored snapshots and the current
 * rate.
 */
package com.pelnovia.apps.md.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.CurrencySnapshot;
import com.zaltaria.pelnovia.model.CurrencyType;
import com.zaltaria.pelnovia.model.TestBooks;
import com.zaltaria.util.CustomDateFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A security's price-history file becomes dated snapshots (rate = 1/price) and its current price. */
class SnapshotImporterTest {

  @TempDir
  File tmp;

  @Test
  void priceFileBecomesSnapshotsThatSurviveAReopen() throws Exception {
    AccountBook book = TestBooks.INSTANCE.create(tmp, "USD");
    CurrencyType acme = new CurrencyType(book.getCurrencies());
    acme.setIDString("ACME");
    acme.setCurrencyType(CurrencyType.Type.SECURITY);
    acme.setRate(1 / 50.0, null);
    book.getCurrencies().addCurrencyType(acme);
    acme.syncItem();
    File file = new File(tmp, "acme.csv");
    // The rows come newest first, one date is quoted and indented, and the last line is not a
    // price; the snapshots are expected back in date order.
    Files.writeString(file.toPath(), "Date,Open,High,Low,Close,Volume\n"
        + "2024-01-03,10.5,12,10,11.25,2000\n \"2024-01-02\",10,11,9,10.5,1000\nnot a price\n");

    SnapshotImporter importer = new SnapshotImporter(file, acme, new CustomDateFormat("yyyy/MM/dd"), '.');
    assertEquals(2, importer.detectFormat());
    assertEquals(1, importer.importData()); // the bad line

    // Reopening shows the snapshots were saved, not only held in memory.
    book = TestBooks.INSTANCE.reopen(book);
    acme = book.getCurrencies().getCurrencyByIDString("ACME");
    List<CurrencySnapshot> snaps = acme.getSnapshots();
    assertEquals(2, snaps.size());
    assertEquals(20240102, snaps.get(0).getDateInt());
    // Rates are the inverse of prices: a close of 10.5 gives 1/10.5, about 0.0952, and a high of
    // 11 and a low of 9 give 1/11 and 1/9.
    assertEquals(1 / 10.5, snaps.get(0).getRate(), 1e-12);
    assertEquals(1 / 11.0, snaps.get(0).getDailyHigh(), 1e-12);
    assertEquals(1 / 9.0, snaps.get(0).getDailyLow(), 1e-12);
    assertEquals(1000L, snaps.get(0).getDailyVolume());
    assertEquals(20240103, snaps.get(1).getDateInt());
    assertEquals(1 / 11.25, snaps.get(1).getRate(), 1e-12);
    assertEquals(1 / 11.25, acme.getRate(null), 1e-12); // newest price becomes the current one
    book.cleanUp();
  }
}
