package fr.torlefen.launcher.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RememberedMicrosoftSessionTest {
  private static final String ID = OpenAuthMicrosoftSignIn.STORAGE_ID;
  @TempDir Path folder;

  @Test
  void swapsAndClearsOnlyTheTokenStillStored() throws Exception {
    RememberedMicrosoftSession store = new RememberedMicrosoftSession(folder);
    assertNull(store.load(ID));
    store.save(ID, "premier");

    // A later start reads what an earlier one saved.
    RememberedMicrosoftSession later = new RememberedMicrosoftSession(folder);
    assertFalse(later.replace(ID, "autre", "second"));
    assertFalse(later.clearIfCurrent(ID, "autre"));
    assertEquals("premier", later.load(ID));
    assertTrue(later.replace(ID, "premier", "second"));
    assertEquals("second", store.load(ID));

    assertTrue(later.clearIfCurrent(ID, "second"));
    assertNull(store.load(ID));
    assertFalse(store.exists());
  }
}
