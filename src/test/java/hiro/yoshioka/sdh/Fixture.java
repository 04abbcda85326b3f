package hiro.yoshioka.sdh;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Holders and a shell for the tests. */
public class Fixture {

	/** Rows (ID, NAME, N) of an H2 in-memory table, the name null where names[i] is. */
	public static ResultSetDataHolder dbHolder(String... names) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			c.createStatement().execute("CREATE TABLE T(ID INT PRIMARY KEY, NAME VARCHAR(20), N INT)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES(?, ?, ?)");
			for (int i = 0; i < names.length; i++) {
				ps.setInt(1, i + 1);
				ps.setString(2, names[i]);
				ps.setInt(3, (i + 1) * 10);
				ps.executeUpdate();
			}
			return new ResultSetDataHolder(c.createStatement().executeQuery("SELECT * FROM T ORDER BY ID"));
		}
	}

	/** A holder without metadata. */
	public static ResultSetDataHolder holder(String[] key, String[]... rows) {
		ResultSetDataHolder h = new ResultSetDataHolder(key);
		for (String[] row : rows) {
			h.addRow(row);
		}
		return h;
	}

	public static Shell shell() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		return shell;
	}

	/** Lets the display handle what is pending. */
	public static void flush() {
		while (Display.getDefault().readAndDispatch()) {
		}
	}

	public static int status(ResultSetDataHolder rdh, int row) {
		return ((ResultSetDataHolder.HeaderData) rdh.getStringRecordRow(row)[0]).getStatus();
	}
}
