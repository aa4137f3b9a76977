import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Connects through DriverManager and prints the server's version.
 * Usage: java -cp target/obnefen-oracle-jdbc-3.0.jar example/Example.java URL USER PASSWORD
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Connection connection = DriverManager.getConnection(args[0], args[1], args[2]);
        // The finally block closes the connection even when the metadata call throws. The
        // arguments are URL, user and password, in that order.
        try {
            System.out.println(connection.getMetaData().getDatabaseProductVersion());
        } finally {
            connection.close();
        }
    }
}
