/*
 * Keeps chest locations and per-item snapshots of their contents in SQLite, and answers searches
 * that read only each chest's newest snapshot. ChestSearchDatabase creates both tables; chests are
 * then inserted with addChest and found again by position through checkIfChestExist and
 * getChestId. Each item seen at one close is then stored by setChestContent under one shared
 * timestamp. The three search methods message the requesting player, and two of them also
 * overwrite output.txt. Because every call replaces the shared conn field, calls on one instance
 * from several threads would overwrite each other's connection.
 */
package me.zaldebex.chestsearch.sql;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Stores chest positions and their recorded contents in a SQLite file. Every method opens its own
 * connection to file, keeps it in conn and closes it before it returns. A chest's id is the SQLite
 * rowid of its cs_chests row, and cs_chests_contents.chest_id refers to it.
 */
public class SQLManager {
	/**
	 * The path is relative, so it resolves against the process working directory; it is read on
	 * every call, so changing it affects only later calls.
	 */
	public String file = "plugins/ChestSearch/chests.db";
	private Connection conn = null;
	
	/**
	 * An ordinary method, not a constructor, so the tables exist only after some caller runs it;
	 * until then every other method fails into its catch block.
	 */
	public void ChestSearchDatabase(){
		this.checkDB();
	}
	
	/**
	 * Does not check for an existing row, so two calls with one position store two chests with
	 * different rowids; any failure is only printed.
	 */
	public void addChest(String world, int x, int y, int z){
		PreparedStatement  stmt = null;
    	ResultSet res = null;
    	try {
    		// Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL; if
    		// the driver is missing, the ClassNotFoundException lands in the catch block.
    		Class.forName("org.sqlite.JDBC");
    		this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
    		// Only world is bound as a parameter; x, y and z go in as quoted text, and the INT
    		// column affinity stores '64' as the integer 64.
    		stmt = this.conn.prepareStatement("INSERT INTO cs_chests (world, x, y, z) VALUES (?, '"+x +"', '"+y +"', '"+z +"');");
    		stmt.setString(1, world);
    		stmt.executeUpdate();
    		System.out.println("[Chests]: 1 added");
    	}catch(Exception e) {
    		System.out.println("[Chests]: exception");
        }finally{
        	try{
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	}catch(Exception e){
        		System.out.println("[Chests]: exception on close");
        	}
    	}
	}
	
	/**
	 * Returns true when at least one cs_chests row has this world and position; the return inside
	 * try still runs the finally block, which closes everything first.
	 */
	public boolean checkIfChestExist(String world, int x, int y, int z){
		PreparedStatement stmt = null;
        ResultSet res = null;
        try {
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            stmt = this.conn.prepareStatement("SELECT * FROM cs_chests WHERE world=? AND x='"+x +"' AND y='"+y +"' AND z='"+z +"';");
            stmt.setString(1, world);
            res = stmt.executeQuery();
            if(res.next())
                return true;
        } catch(Exception e) {
        	System.out.println("[Chests]: exception");
        	// Any failure also counts as found, so a caller that adds only absent chests adds
        	// nothing while the database cannot be read.
        	return true;
        } finally {
        	try {
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	} catch(Exception e) {
        		System.out.println("[Chests]: exception on close");
        	}
        }
        return false;
	}
	
	/**
	 * Auto-assigned rowids start at 1, so 0 is returned both when no chest matches and when the
	 * query fails. With duplicate rows for one position, the first row SQLite returns wins, since
	 * there is no ORDER BY.
	 */
	public int getChestId(String world, int x, int y, int z){
		PreparedStatement stmt = null;
        ResultSet res = null;
        try {
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            stmt = this.conn.prepareStatement("SELECT rowid FROM cs_chests WHERE world=? AND x='"+x +"' AND y='"+y +"' AND z='"+z +"';");
            stmt.setString(1, world);
            res = stmt.executeQuery();
            if(res.next())
                return res.getInt("rowid");
        } catch(Exception e) {
        	System.out.println("[Chests]: exception");
        } finally {
        	try {
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	} catch(Exception e) {
        		System.out.println("[Chests]: exception on close");
        	}
        }
        return 0;
	}
	
	/**
	 * Stores one item row per call, so a close with three item stacks takes three calls with the
	 * same timestamp.
	 */
	public void setChestContent(int id, int itemId, int amount, String player, Timestamp timestamp){
		PreparedStatement  stmt = null;
    	ResultSet res = null;
    	try {
    		Class.forName("org.sqlite.JDBC");
    		this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
    		// Rows of the chest's earlier closes lose is_last_access='1'; the rows of this close share
    		// its timestamp and keep it, so every item of the latest close stays flagged. Every
    		// search reads only flagged rows.
    		stmt = this.conn.prepareStatement("UPDATE cs_chests_contents SET is_last_access='0' WHERE chest_id='"+id+"' AND date_access<>?;");
    		// Both this parameter and the value concatenated into the INSERT come from
    		// Timestamp.toString, so the stored text and the compared text match exactly. For
    		// example, with items A and B at a close at T2, the A call sets the T1 rows to 0 and
    		// inserts A at T2. The B call then spares A, because A's date equals T2.
    		stmt.setString(1, timestamp.toString());
    		stmt.executeUpdate();
    		// The first statement is closed here, because the finally block closes only the one
    		// the variable holds last.
    		stmt.close();
    		stmt = this.conn.prepareStatement("INSERT INTO cs_chests_contents (chest_id, item_id, amount, player, date_access, is_last_access) VALUES ('"+id +"', '"+itemId +"', '"+amount +"', ?, '"+timestamp+"', '1');");
    		stmt.setString(1, player);
    		stmt.executeUpdate();
    	}catch(Exception e) {
    		System.out.println("[Chests]: exception " + e.getMessage());
        }finally{
        	try{
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	}catch(Exception e){
        		System.out.println("[Chests]: exception on close");
        	}
    	}
	}
	
	/**
	 * Deletes every snapshot of the chest, flagged or not, but leaves its cs_chests row, so the id
	 * stays valid for later setChestContent calls.
	 */
	public void clearChestContents(int id){
		Statement  stmt = null;
    	ResultSet res = null;
    	try {
    		Class.forName("org.sqlite.JDBC");
    		this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
    		stmt = this.conn.createStatement();
    		stmt.executeUpdate("DELETE FROM cs_chests_contents WHERE chest_id='"+id+"';");
        }catch(Exception e) {
        	System.out.println("[Chests]: exception : " + e.getMessage());
        }finally{
        	try {
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	}catch(Exception e){
        		System.out.println("[Chests]: exception on close");
        	}
    	}
	}
	
	/**
	 * Chest rows stay, so ids from getChestId remain usable, but every search returns nothing
	 * until new contents are recorded.
	 */
	public void clearAllChestContents(){
		Statement  stmt = null;
    	ResultSet res = null;
    	try {
    		Class.forName("org.sqlite.JDBC");
    		this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
    		stmt = this.conn.createStatement();
    		stmt.executeUpdate("DELETE FROM cs_chests_contents;");
    	}catch(Exception e) {
    		System.out.println("[Chests]: exception : " + e.getMessage());
        }finally{
        	try {
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	}catch(Exception e){
        		System.out.println("[Chests]: exception on close");
        	}
    	}
	}
	
	/**
	 * Only cs_chests is emptied. The content rows stay, and because an empty table hands out rowid
	 * 1 again, their chest_id values can later join to newly added chests.
	 */
	public void clearAllChests(){
		Statement  stmt = null;
    	ResultSet res = null;
    	try {
    		Class.forName("org.sqlite.JDBC");
    		this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
    		stmt = this.conn.createStatement();
    		stmt.executeUpdate("DELETE FROM cs_chests;");
    	}catch(Exception e) {
    		System.out.println("[Chests]: exception : " + e.getMessage());
        }finally{
        	try {
        		if(stmt != null)
        			stmt.close();
        		if(res != null)
        			res.close();
        		if(this.conn != null)
        			this.conn.close();
        	}catch(Exception e){
        		System.out.println("[Chests]: exception on close");
        	}
    	}
	}
	
	/**
	 * With operator "ig" each hit is also sent to the player in chat; any other value writes the
	 * hits only to the file. The player always gets the summary line.
	 */
	public void searchChestContent(Player player, int itemId, int amount, String operator){
		Statement stmt = null;
        ResultSet res = null;
        try {
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            stmt = this.conn.createStatement();
            // The amount test applies to each row before grouping. For item 4 with amount 10, a
            // chest holding a stack of 32 matches, but one holding two stacks of 6 does not. All
            // flagged rows of a chest share the timestamp of its latest setChestContent call, so
            // the grouped date_access is that close's time.
            res = stmt.executeQuery("SELECT chest_id, world, x, y, z, player, date_access " +
            						"FROM cs_chests_contents " +
            						"JOIN cs_chests " +
            						"ON cs_chests_contents.chest_id=cs_chests.rowid " +
            						"WHERE cs_chests_contents.item_id='"+itemId +"' " +
            						"AND cs_chests_contents.amount>='"+amount +"' " +
            						"AND cs_chests_contents.is_last_access='1' " +
            						"GROUP BY chest_id " +
            						"ORDER BY chest_id ASC, date_access DESC;");
            // FileWriter without an append flag truncates, so each search replaces the previous
            // output.
            FileWriter fstream = new FileWriter("plugins/ChestSearch/output.txt");
            BufferedWriter out = new BufferedWriter(fstream);
            int num_res = 0;
            // Lines end in CRLF.
            out.write("========= OUTPUT =========" + "\r\n\r\n");
            out.write("Search item " + itemId + " > "+amount + "\r\n\r\n");
            while(res.next()){
            	if("ig".equals(operator)){
            		player.sendMessage(ChatColor.GREEN + "Chest #"+res.getString("chest_id")+" : <"+res.getString("world")+"> "
               	             + "("+res.getString("x") + ", " + res.getString("y") + ", " + res.getString("z")+")");
               	    player.sendMessage(ChatColor.BLUE + res.getString("player") + " at " + res.getString("date_access") + "");
            	}
            	out.write("Chest #"+res.getString("chest_id")+" : <"+res.getString("world")+"> "
              	             + "("+res.getString("x") + ", " + res.getString("y") + ", " + res.getString("z")+")"+"\r\n");
              	out.write("Last access : " + res.getString("player") + " at " + res.getString("date_access") + "\r\n\r\n");
              	num_res++;
            }
            // Closing flushes the BufferedWriter; without it the tail of the output could stay
            // unwritten.
            out.close();
            // num_res counts chests, one per GROUP BY row, not item stacks.
            if(num_res > 0)
            	player.sendMessage(ChatColor.GREEN + "[ChestSearch] " +num_res+" result(s) : File output.txt generated");
            else
            	player.sendMessage(ChatColor.GREEN + "[ChestSearch] 0 result");
        } catch(Exception e) {
            System.out.println("[Chests]: exception : " + e.getMessage());
            // The exception message goes to the player as well as the console, so an in-game
            // failure is visible to whoever ran the search.
            player.sendMessage(ChatColor.RED + "[ChestSearch] Search failed : " + e.getMessage());
        } finally {
            try {
                if(stmt!=null) stmt.close();
                if(res!=null) res.close();
                if(this.conn!=null) this.conn.close();
            } catch(Exception e) {
            	System.out.println("[Chests]: exception on close");
            }
        }
	}
	
	/**
	 * player_cmd is matched with LIKE, so % and _ in it act as wildcards, and SQLite's LIKE
	 * ignores ASCII case: "ste%" matches rows recorded for Steve or STEVEN.
	 */
	public void searchChestContentByPlayer(Player player, String player_cmd,  int itemId, int amount, String operator){
		PreparedStatement stmt = null;
        ResultSet res = null;
        String query = null;
        try {
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            // itemId 0 selects the query without item and amount filters, so every chest whose
            // newest snapshot has a row for a matching player is listed and amount is ignored.
            if(itemId == 0)
            	query = "SELECT chest_id, world, x, y, z, player, date_access " +
   						"FROM cs_chests_contents " +
   						"JOIN cs_chests " +
   						"ON cs_chests_contents.chest_id=cs_chests.rowid " +
   						"WHERE cs_chests_contents.player LIKE ? " +
   						"AND cs_chests_contents.is_last_access='1' " +
   						" " +
   						"GROUP BY chest_id " +
   						"ORDER BY chest_id ASC, date_access DESC;";
            else
            	query = "SELECT chest_id, world, x, y, z, player, date_access " +
	   					"FROM cs_chests_contents " +
	   					"JOIN cs_chests " +
	   					"ON cs_chests_contents.chest_id=cs_chests.rowid " +
	   					"WHERE cs_chests_contents.player LIKE ? " +
	   					"AND cs_chests_contents.item_id='"+itemId +"' " +
	   					"AND cs_chests_contents.amount>='"+amount +"' " +
	   					"AND cs_chests_contents.is_last_access='1' " +
	   					" " +
	   					"GROUP BY chest_id " +
	   					"ORDER BY chest_id ASC, date_access DESC;";
            stmt = this.conn.prepareStatement(query);
            // Only the player pattern is bound; itemId and amount are concatenated into the second
            // query just as in searchChestContent.
            stmt.setString(1, player_cmd);
            res = stmt.executeQuery();
            FileWriter fstream = new FileWriter("plugins/ChestSearch/output.txt");
            BufferedWriter out = new BufferedWriter(fstream);
            int num_res = 0;
            out.write("========= OUTPUT =========" + "\r\n\r\n");
            // For itemId 0 the header still prints 0 and the amount, though that query filters on
            // neither.
            out.write("Search item " + itemId + " > "+amount+ " for player "+player_cmd + "\r\n\r\n");
            while(res.next()){
            	if("ig".equals(operator)){
            		player.sendMessage(ChatColor.GREEN + "Chest #"+res.getString("chest_id")+" : <"+res.getString("world")+"> "
               	             + "("+res.getString("x") + ", " + res.getString("y") + ", " + res.getString("z")+")");
               	    player.sendMessage(ChatColor.BLUE + res.getString("player") + " at " + res.getString("date_access") + "");
            	}
            	out.write("Chest #"+res.getString("chest_id")+" : <"+res.getString("world")+"> "
              	             + "("+res.getString("x") + ", " + res.getString("y") + ", " + res.getString("z")+")"+"\r\n");
              	out.write("Last access : " + res.getString("player") + " at " + res.getString("date_access") + "\r\n\r\n");
              	num_res++;
            }
            out.close();
            if(num_res > 0)
            	player.sendMessage(ChatColor.GREEN + "[ChestSearch] " +num_res+" result(s) : File output.txt generated");
            else
            	player.sendMessage(ChatColor.GREEN + "[ChestSearch] 0 result");
        } catch(Exception e) {
            System.out.println("[Chests]: exception : " + e.getMessage());
            player.sendMessage(ChatColor.RED + "[ChestSearch] Search failed : " + e.getMessage());
        } finally {
            try {
                if(stmt!=null) stmt.close();
                if(res!=null) res.close();
                if(this.conn!=null) this.conn.close();
            } catch(Exception e) {
            	System.out.println("[Chests]: exception on close");
            }
        }
	}
	
	/**
	 * Adds up amount over every flagged row of the item per recorded player name, across all
	 * chests. For example, with Steve's newest snapshots holding 20 and 44 of item 1, the message
	 * reads "Steve has 64 (ItemId:1)".
	 */
	public void searchItemsByPlayer(Player player, String player_cmd, int itemId, String operator){
		PreparedStatement stmt = null;
        ResultSet res = null;
        try {
            Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            stmt = this.conn.prepareStatement("SELECT player, SUM(amount) AS total " +
            						"FROM cs_chests_contents " +
            						"WHERE player LIKE ? " +
            						"AND item_id='"+itemId +"' " +
            						"AND is_last_access='1' " +
            						"GROUP BY player;");
            stmt.setString(1, player_cmd);
            res = stmt.executeQuery();
            // Only the first group is reported, so when the pattern matches several names, one
            // total is shown and the others are dropped.
            if(res.next())
            	player.sendMessage(ChatColor.GREEN + "" + res.getString("player") + " has " + res.getString("total") + " (ItemId:" + itemId+")");
            else
            	player.sendMessage(ChatColor.GREEN + "" + player_cmd + " has 0 (ItemId:" + itemId+")");
        } catch(Exception e) {
            System.out.println("[Chests]: exception : " + e.getMessage());
            player.sendMessage(ChatColor.RED + "[ChestSearch] Search failed : " + e.getMessage());
        } finally {
            try {
                if(stmt!=null) stmt.close();
                if(res!=null) res.close();
                if(this.conn!=null) this.conn.close();
            } catch(Exception e) {
            	System.out.println("[Chests]: exception on close");
            }
        }
	}
	
	/**
	 * The two tables are checked in separate try blocks, so a failure on the first does not stop
	 * the second from being created.
	 */
	private void checkDB(){
        try {
        	Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            DatabaseMetaData dbm = this.conn.getMetaData();
            // getTables returns a row only if a table of that name exists, so an existing table
            // and its data are left as they are.
            ResultSet res = dbm.getTables(null, null, "cs_chests", null);
            if (!res.next()) {
            	System.out.println("[ChestSearch] Creating tables...");
                Statement sql = this.conn.createStatement();        
                // cs_chests has no id column; its implicit rowid is the chest id used everywhere
                // else. SQLite accepts the sized types but does not enforce the sizes, only the
                // column affinity.
                sql.executeUpdate("CREATE TABLE `cs_chests` (`world` VARCHAR( 250 ) NOT NULL ," +
                    "`x` INT( 6 ) NOT NULL ," +
                    "`y` INT( 6 ) NOT NULL ," +
                    "`z` INT( 6 ) NOT NULL" +
                    ");");
                sql.close();
            }
            res.close();
            this.conn.close();
        } catch (Exception e) {
            System.out.println("Could not connect " + e.getMessage());
            System.out.println(e.getCause());
        }
        try {
        	Class.forName("org.sqlite.JDBC");
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            DatabaseMetaData dbm = this.conn.getMetaData();
            // Same existence check as above, for the contents table.
            ResultSet res = dbm.getTables(null, null, "cs_chests_contents", null);
            if (!res.next()) {
                Statement sql = this.conn.createStatement();        
                // is_last_access holds 1 for the rows of a chest's newest close and 0 for older
                // ones, as set by setChestContent.
                sql.executeUpdate("CREATE TABLE `cs_chests_contents` (`chest_id` INT( 10 ) NOT NULL ," +
                    "`item_id` MEDIUMINT( 4 ) NOT NULL ," +
                    "`amount` INT( 6 ) NOT NULL ," +
                    "`player` VARCHAR ( 250 ) ," +
                    "`date_access` TIMESTAMP ," +
                    "`is_last_access` TINYINT( 1 )" +
                    ");");
                sql.close();
            }
            res.close();
            this.conn.close();
        } catch (Exception e) {
            System.out.println("Could not connect " + e.getMessage());
            System.out.println(e.getCause());
        }
    }
}
