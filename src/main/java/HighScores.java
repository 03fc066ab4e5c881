import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class HighScores {

  // Highest first
  int scores[];

  /**
   * Makes a table of count scores, from top down in steps of step.
   */
  public void configure(int count, int top, int step) {
    scores = new int[count];
    for (int i = 0; i < count; i++) {
      scores[i] = top - (i * step);
    }
  }

  /**
   * Reads the table from the named RecordStore; without one the table keeps its scores.
   */
  public void load(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      for (int i = 0; i < scores.length; i++) {
        scores[i] = in.readInt();
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public void save(String name) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < scores.length; i++) {
        out.writeInt(scores[i]);
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("save scores: " + e.toString());
    }
  }

  /**
   * Puts a score into its place in the table; the lowest score drops out.
   */
  public void addScore(int score) {
    for (int i = 0; i < scores.length; i++) {
      if (score > scores[i]) {
        System.arraycopy(scores, i, scores, i + 1, scores.length - i - 1);
        scores[i] = score;
        return;
      }
    }
  }

  /**
   * Sends a score to the server at url; throws when the answer is not 200.
   */
  public void submitScore(String url, int score) throws IOException {
    HttpConnection connection = (HttpConnection) Connector.open(url + "/?score=" + score);
    try {
      int code = connection.getResponseCode();
      if (code != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP " + code);
      }
    } finally {
      connection.close();
    }
  }
}
