/*
 * Plain mutable holder for one series' fields, all kept as strings, plus its episodes as Filmati.
 * Several fields can be set but cannot be read back through this class.
 */
package it.obvanex.iluvanime;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for one series, as the server's detail JSON describes it, with its list of videos.
 */
public class Serie {

    private String id;
    private String nomeserie;
    private String descbreve;
    private String categoria;
    private String sinossi;
    private String tipo;
    private String immagine;
    private String episodi;
    private String subbers;
    /**
     * Starts empty, so a new Serie never returns null episodes unless setListaEpisodi is given
     * null.
     */
    private List<Filmati> listaEpisodi = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getNomeserie() {
        return nomeserie;
    }

    public void setNomeserie(String nomeserie) {
        this.nomeserie = nomeserie;
    }

    public void setDescbreve(String descbreve) {
        this.descbreve = descbreve;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getSinossi() {
        return sinossi;
    }

    public void setSinossi(String sinossi) {
        this.sinossi = sinossi;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setImmagine(String immagine) {
        this.immagine = immagine;
    }

    public String getEpisodi() {
        return episodi;
    }

    public void setEpisodi(String episodi) {
        this.episodi = episodi;
    }

    public String getSubbers() {
        return subbers;
    }

    public void setSubbers(String subbers) {
        this.subbers = subbers;
    }

    /**
     * Returns the list itself, so adding to it changes this Serie.
     */
    public List<Filmati> getListaEpisodi() {
        return listaEpisodi;
    }

    /**
     * Replaces the list by reference, so later changes to the caller's list show up here.
     */
    public void setListaEpisodi(List<Filmati> listaEpisodi) {
        this.listaEpisodi = listaEpisodi;
    }

}
