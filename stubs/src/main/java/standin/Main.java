// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

/**
 * The start: a server in the folder given (run/ by default) with the plug-in jar given, ticking 20 times a second, reading console
 * lines: a server command, or "join NAME", "op NAME", "as NAME COMMAND" for what a client does, or "stop".
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ServerImpl server = ServerImpl.start(new File(args.length > 1 ? args[1] : "run"), System.out);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Main.class.getClassLoader());
        synchronized (server) {
            server.loadPlugin(loader);
        }
        Thread ticker = new Thread(() -> {
            while (true) {
                synchronized (server) {
                    server.tick();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            synchronized (server) {
                run(server, line.trim());
            }
        }
        synchronized (server) {
            server.stop();
        }
        ticker.interrupt();
    }

    private static void run(ServerImpl server, String line) {
        String[] parts = line.split(" +", 3);
        if (line.isEmpty()) {
            return;
        }
        switch (parts[0]) {
            case "join" -> server.join(parts[1]);
            case "op" -> server.op(parts[1]);
            case "as" -> {
                PlayerImpl player = (PlayerImpl) server.getPlayer(parts[1]);
                if (player == null) {
                    server.print(parts[1] + " is not online");
                } else {
                    player.command(parts[2]);
                }
            }
            default -> server.dispatchCommand(server, line);
        }
    }
}
