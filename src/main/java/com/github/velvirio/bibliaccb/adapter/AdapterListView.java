package com.github.velvirio.bibliaccb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.VersicleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Custom Adapter para adicionar versiculos na ListView dos componentes Fragment.
 */
public class AdapterListView extends BaseAdapter {

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private ArrayList<VersicleItem> itens = new ArrayList<>();

    // Armazena as posicoes dos assuntos na lista.
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication session;

    // Determina a cor dos versiculos.
    private int textColor = Color.BLACK;

    // Inicializa a cor de destaque para o favorito.
    private int favoriteColor;

    // Salva a lista de favoritos.
    private List<Integer> favorites;

    // Constantes para controlar os tipos itens.
    private static final int TYPE_ITEM = 0;

    /**
     * Rows whose index is in sectionHeader report this type and are drawn as centered bold-italic
     * subject titles.
     */
    private static final int TYPE_SEPARATOR = 1;


    /**
     * favorites must not be null, because getView calls indexOf on it. The text colour is fixed
     * here from the session, so call updateColor after the inverted setting changes.
     */
    public AdapterListView(final Context context, final SessionApplication session, List<Integer> favorites){

        // Atribui dados recebidos por parametro.
        mInflater = LayoutInflater.from(context);
        this.session = session;
        this.favorites = favorites;

        // Verifica a cor pre-definida na APP.
        if(session.isInvertColor()){
            textColor = Color.WHITE;
        }

        favoriteColor = context.getResources().getColor(R.color.ligthsalmon);
    }

    /**
     * Atualiza a cor da fonte dos versiculos.
     */
    public void updateColor(){
        // This re-reads the inverted setting and redraws every row with the new colour.
        if(session.isInvertColor()){
            textColor = Color.WHITE;
        }else{
            textColor = Color.BLACK;
        }

        notifyDataSetChanged();
    }

    /**
     * Atualiza a cor de destaque dos favoritos dos versiculos.
     */
    public void updateFavoritesColor(List<Integer> list){
        // The list holds versicle numbers. Any row whose number is in it is drawn in
        // favoriteColor.
        favorites = list;
        notifyDataSetChanged();
    }

    /**
     * Em todas insercoes eh chamado o notifyDataSetChanged para atualizar a tela.
     *
     * @param item Item para adicionar na lista.
     */
    public void addItem(final VersicleItem item) {
        // Each add triggers a full redraw, so adding a chapter item by item notifies once per
        // item.
        itens.add(item);
        notifyDataSetChanged();
    }

    /**
     * Adiciona assunto de cada capitulo como item da lista.
     *
     * @param item Item para adicionar na lista.
     */
    public void addSectionHeaderItem(final VersicleItem item) {
        itens.add(item);
        // The header position is the index the item just took, so adding a header to a list of 5
        // items records 5. This class only appends and never removes, which keeps the recorded
        // positions valid.
        sectionHeader.add(itens.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Retorna o tipo do item.
     *
     * @param position Indice do item.
     * @return Retorna o tipo do item.
     */
    @Override
    public int getItemViewType(final int position) {
        // Header status depends only on the recorded positions, not on the item's content.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public VersicleItem getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Base dos itens da lista de versiculos.
     *
     * @param position Indice de referencia do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View de versiculos atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Pega o objeto do item pelo indice.
        VersicleItem versicleItem = itens.get(position);

        // Inicializa componentes da views pela instanciacao da classe fragment_versicles.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_versicles, null);
        // A new view is inflated per row and the recycled view is ignored, so gravity and typeface
        // from header rows never carry over.
        TextView listFieldItem = newView.findViewById(R.id.versicleText);

        // Verifica se o tipo do item eh de assunto, assim alteramos formatacao conforme necessidade.
        if(getItemViewType(position) == TYPE_SEPARATOR){

            // Manipulando titulo dos assuntos no objeto de versiculo.
            listFieldItem.setTypeface(session.getFontFamily(), Typeface.BOLD_ITALIC);
            // Header text uses the session typeface with BOLD_ITALIC even when the session
            // typeface is null.
            listFieldItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            listFieldItem.setText(versicleItem.getVersicleText());
        }else{

            if(session.getFontFamily() != null){
                listFieldItem.setTypeface(session.getFontFamily());
            }
            // Versicle 1 shows the chapter number enlarged in place of its own number. Other
            // versicles show their number in bold.
            if(versicleItem.getVersicleNumber() == 1) {

                // No primeiro versiculo exibe o numero do capitulo em destaque.
                listFieldItem.setText(Html.fromHtml("<b><big><big><big>" +
                        versicleItem.getChapter() + "</big></big></big></b>" +
                        " " + versicleItem.getVersicleText()));
            }else{

                // Numero do versiculo em negrito antes do texto.
                listFieldItem.setText(Html.fromHtml("<b>" + versicleItem.getVersicleNumber() + "</b>" +
                        " "+ versicleItem.getVersicleText()));
            }
        }

        // Atualiza o tamanho da fonte.
        listFieldItem.setTextSize(session.getFontSize() - 1);

        // Atualiza a cor dos itens de favoritos.
        if(favorites.indexOf(versicleItem.getVersicleNumber()) != -1){
            // Favorites are matched by versicle number only, with no chapter check. The check also
            // runs for header rows.
            listFieldItem.setTextColor(favoriteColor);
        }else{
            listFieldItem.setTextColor(textColor);
        }

        // Retorna a view do versiculo.
        return newView;
    }
}
