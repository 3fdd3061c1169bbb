/*
 * A mutable holder for one list entry: five strings and a seen flag, each with a getter and
 * setter. The adapter reads nomefile as both the download URI and the source of the local file
 * name, treats a non-null nomefilelocale as "already downloaded", and uses visto to pick the row's
 * check mark.
 */
package it.obvanex.iluvanime;

public class Filmati {

    private String idfilmato;
    private String idserie;
    private String descrizione;
    /**
     * The text after its last '/' becomes the local file name, so entries whose values share that
     * last segment map to the same file on disk.
     */
    private String nomefile;
    /**
     * Only compared with null by the adapter; its text is never read there.
     */
    private String nomefilelocale;
    private boolean visto;

    public String getIdfilmato() {
        return idfilmato;
    }

    public void setIdfilmato(String idfilmato) {
        this.idfilmato = idfilmato;
    }

    public String getIdserie() {
        return idserie;
    }

    public void setIdserie(String idserie) {
        this.idserie = idserie;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getNomefile() {
        return nomefile;
    }

    public void setNomefile(String nomefile) {
        this.nomefile = nomefile;
    }

    public String getNomefilelocale() {
        return nomefilelocale;
    }

    public void setNomefilelocale(String nomefilelocale) {
        this.nomefilelocale = nomefilelocale;
    }

    public boolean isVisto() {
        return visto;
    }

    public void setVisto(boolean visto) {
        this.visto = visto;
    }

}
