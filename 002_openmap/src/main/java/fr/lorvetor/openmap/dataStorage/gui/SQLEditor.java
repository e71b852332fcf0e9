/*
 * Builds a Swing panel for writing an SQL query against a JDBC connection. The constructor reads
 * the connection's metadata once, lists its tables and views, and lays that list out with a column
 * list and a query text pane in nested split panes. A single click on a table reloads the column
 * list from the stored metadata, and a double click on a table or column name inserts it into the
 * query. getPanel returns the panel to embed and getText reads the query back; column lookups
 * reuse the stored metadata, so they rely on the connection staying open.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.dataStorage.postgis.gui.QueryTextPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Editor of an SQL query on a JDBC connection: the tables of the database
 * (and the columns of the selected table) are listed beside the query text;
 * a double click on a name inserts it in the query.
 */
public class SQLEditor {

    protected I18n i18n = new BasicI18n();

    private DatabaseMetaData metaData;
    private JPanel panel;
    private QueryTextPane queryPane;
    private JList tableList;
    private JList columnList;

    /**
     * @param connection an open JDBC connection
     * @throws SQLException if the database tables can't be listed
     */
    public SQLEditor(Connection connection) throws SQLException {
        // The metadata is kept because every click on a table queries it again for that table's
        // columns.
        metaData = connection.getMetaData();

        // Table names are read only once here, so tables created later never appear, and an
        // SQLException aborts construction.
        tableList = new JList(getTableNames().toArray());
        columnList = new JList();
        queryPane = new QueryTextPane("");

        tableList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object table = tableList.getSelectedValue();
                if (table == null) {
                    return;
                }
                // Swing sends a click-count-1 event before the count-2 event of a double click, so
                // the columns are already refreshed when the table name is inserted.
                if (e.getClickCount() == 2) {
                    insert(table.toString());
                } else {
                    columnList.setListData(getColumnNames(table.toString()).toArray());
                }
            }
        });
        columnList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object column = columnList.getSelectedValue();
                if (column != null && e.getClickCount() == 2) {
                    insert(column.toString());
                }
            }
        });

        JPanel names = new JPanel(new BorderLayout());
        JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                titled(i18n.get(this, "tables", "Tables"), tableList),
                titled(i18n.get(this, "columns", "Columns"), columnList));
        // The extra height is split equally between the two lists; the 0.3 weight below gives 30%
        // of the extra width to the lists and 70% to the query.
        lists.setResizeWeight(0.5);
        names.add(lists, BorderLayout.CENTER);

        JPanel query = titled(i18n.get(this, "query", "SQL query"), queryPane);

        panel = new JPanel(new BorderLayout());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, names, query);
        split.setResizeWeight(0.3);
        panel.add(split, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(600, 350));
    }

    /**
     * Puts the component in a scroll pane under a plain label, so long lists and queries scroll.
     */
    private static JPanel titled(String title, java.awt.Component component) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel(title), BorderLayout.NORTH);
        p.add(new JScrollPane(component), BorderLayout.CENTER);
        return p;
    }

    /** inserts a name at the caret of the query text */
    private void insert(String name) {
        // Replaces any selected text, or inserts at the caret when nothing is selected; focus then
        // returns to the pane so typing can continue.
        queryPane.replaceSelection(name);
        queryPane.requestFocusInWindow();
    }

    private ArrayList<String> getTableNames() throws SQLException {
        ArrayList<String> names = new ArrayList<String>();
        // The "%" pattern matches every name, and only entries of type TABLE or VIEW are kept.
        ResultSet rs = metaData.getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
        try {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        } finally {
            // Closing in finally frees the result set even when reading a row throws.
            rs.close();
        }
        return names;
    }

    private ArrayList<String> getColumnNames(String table) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            // The table name is passed as a pattern and no schema is given, so tables with the
            // same name in several schemas all contribute columns.
            ResultSet rs = metaData.getColumns(null, null, table, "%");
            try {
                while (rs.next()) {
                    names.add(rs.getString("COLUMN_NAME"));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            // The error is only logged and the names read so far, possibly none, are returned, so
            // the click handler never receives an exception.
            Debug.error("SQLEditor: can't list the columns of " + table + ": " + e.getMessage());
        }
        return names;
    }

    /**
     * @return the panel to show (tables, columns and query)
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * @return the query text
     */
    public String getText() {
        return queryPane.getText();
    }
}
