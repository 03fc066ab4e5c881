// Stand-in for the game's high-score server, which the options menu's item 3 sends the last
// score to. Run it as `java stubs/ScoreServer.java PORT`: it listens on 127.0.0.1 only, keeps the
// scores it is sent while it runs, prints each one and answers 200. The game reaches it through
// the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each
// request names the game's own URL, such as http://highscores.example/?score=120.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

  public static void main(String[] args) throws Exception {
    final List<Integer> scores = new ArrayList<Integer>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      int code = 400;
      if (query != null && query.matches("score=[0-9]{1,9}")) {
        scores.add(Integer.valueOf(query.substring(6)));
        System.out.println("score " + query.substring(6) + ", all scores: " + scores);
        code = 200;
      }
      exchange.sendResponseHeaders(code, -1);
      exchange.close();
    });
    server.start();
    System.out.println("score server on 127.0.0.1:" + args[0]);
  }
}
