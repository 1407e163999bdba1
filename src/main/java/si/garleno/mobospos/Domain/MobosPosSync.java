/*
 * Public-field record of one sync entry: id, table name, JSON payload and type.
 */
package si.garleno.mobospos.Domain;

public class MobosPosSync {
    public int id_sync;
    public String sync_table;
    public String sync_json_values;
    public int sync_type;
}
