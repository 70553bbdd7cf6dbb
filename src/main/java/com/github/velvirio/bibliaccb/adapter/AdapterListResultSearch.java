package com.github.velvirio.bibliaccb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SearchResultActivity;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.List;

/**
 * Custom Adapter para adicionar resultados de busca na ListView dos componentes Fragment.
 * Define a formatacao do card com os resultados e atualiza.
 */
public class AdapterListResultSearch extends BaseAdapter {

    // Variavel para tags HTML utilizadas para colocar em destaque as palavras pesquisadas.
    private String openTagFontHtml = "<font color='red'><b>";
    /**
     * indexEnd below adds openTagFontHtml.length(), so the closing tag position follows whatever
     * text the opening tag holds. The current opening tag is 21 characters.
     */
    private String endTagFontHtml = "</b></font>";

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private List<String> itens;

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication session;

    // Ultimo resultado inserido na lista.
    public String lastElement = "";

    // Texto da pesquisa
    private String searchText;

    // Texto da pesquisa normalizado.
    private String searchTextNormalized;

    // Lista de palavras quando for pesquisa avancada.
    private List<String> words;

    // Controles de pesquisa.
    private boolean advancedSearch;

    // Utilizado para formatacao de texto.
    private Util util;

    // Contexto.
    private Context mContext;

    public AdapterListResultSearch(final Activity activity,
                                   final Context context,
                                   final List<String> itens,
                                   final SessionApplication session,
                                   final String searchText,
                                   final List<String> wordList){

        mInflater = LayoutInflater.from(context);
        // The context must be a SearchResultActivity, because getView casts it to request the next
        // page.
        mContext = context;
        this.session = session;
        this.itens = itens;
        this.searchText = searchText.trim();
        util = new Util(activity);
        searchTextNormalized = util.normalizeText(this.searchText.toLowerCase());
        words = wordList;
        // A non-empty word list switches highlighting to per-word mode, and an empty list
        // highlights the whole search text. wordList must not be null.
        advancedSearch = wordList.size() > 0;

        // Atualiza ultimo versiculo.
        if(itens.size() > 0){
            // The final item is remembered so that drawing its row triggers loading the next page.
            // With an empty list lastElement stays "".
            lastElement = itens.get(itens.size() - 1);
        }
    }

    /**
     * The list must not be empty here, because get(size - 1) throws. Call this after appending a
     * page so the trigger moves to the new last row.
     */
    public void updateLastElement(){

        // Atualiza ultimo versiculo para validar se a lista foi alterada ou nao.
        lastElement = itens.get(itens.size() - 1);
    }

    @Override
    public int getCount() {

        // Retorna o total de itens da lista.
        return itens.size();
    }

    @Override
    public String getItem(int position) {

        // Retorna objeto do itens pelo indice.
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Retorna a posicao.
        return position;
    }

    /**
     * Base da views de resultado de pesquisa.
     *
     * @param position Indice de referencia do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View de resultado de pesquisa atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Inicializa componentes da views pela instanciacao da classe fragment_search_result.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_search_result, null);
        TextView listFieldResult = newView.findViewById(R.id.text_view_search_result);

        // Atualiza texto da view com a estrutura '(Nome do Livro) - (Trecho do texto)'.
        String text = "";
        String nameBook;
        // Items are expected as "<book> - <text>". The name is everything before the first '-', so
        // "Genesis 1:1 - In the beginning" gives "Genesis 1:1".
        nameBook = itens.get(position).split("-")[0].trim();
        text = text.concat("<b>" + nameBook + "</b> - " );
        // replace removes every occurrence of "<name> - " and not only the leading one. Only the
        // remaining text is highlighted.
        text = text.concat(getTextHtmlHighlighted(itens.get(position).replace(nameBook + " - " , "")) + "\n");

        // The text is parsed as HTML, where "\n" is plain whitespace and does not break the line.
        listFieldResult.setText(Html.fromHtml(text));

        // Atualiza a fonte do texto dos campos com base nas configuracoes da APP.
        listFieldResult.setTextSize(session.getFontSize() - 4);

        // Verifica se deve usar o modo noturno.
        if(session.isInvertColor()){
            listFieldResult.setTextColor(Color.WHITE);
        }

        if(session.getFontFamily() != null){
            listFieldResult.setTypeface(session.getFontFamily());
        }

        // Verifica se eh o ultimo versiculo para solicitar mais resultados.
        if(itens.get(position).equals(lastElement)){
            ((SearchResultActivity) mContext).loadNextPage();
        }

        // Retorna a view de resultado de pesquisa.
        return newView;
    }

    /**
     * Seta a palavra ou frase pesquisada com um destaque.
     *
     * @param text Texto do resultado da pesquisa.
     * @return Retorna o texto atualizado com as tags HTML de fontes.
     */
    private String getTextHtmlHighlighted(final String text){

        // Matches are searched in a lower-cased normalized copy, but tags are inserted into the
        // original text. The indexes line up only while normalization keeps every character at its
        // position.
        String textNormalized = util.normalizeText(text.toLowerCase());

        // Verifica se eh pesquisa avancada, assim separando palavras e fazendo tratamento individual.
        if(advancedSearch){

            // Percorre a lista de palavras para pesquisar uma por uma.
            String word;
            String wordNormalized;
            String textResult = "";
            for(int i = 0; i < words.size(); i++){
                word = words.get(i);

                // Normaliza texto para pesquisar.
                wordNormalized = util.normalizeText(word.toLowerCase());

                // Verifica se a palavra esta no texto.
                if(textNormalized.contains(wordNormalized)){

                    // The first matching word is tagged in the original text. Later words are
                    // searched in textResult, which already holds earlier tags, so each match is
                    // marked in the accumulated string; the tags are blanked out for the search,
                    // so a word is not found inside them.
                    if(textResult.isEmpty()){
                        // insertString puts the tag after the character at the given index, so
                        // index - 1 places it right before the match. For matches at the very
                        // start the tag is prepended instead.
                        int indexStart = (textNormalized.indexOf(wordNormalized) - 1);
                        // Worked example: the word "amor" at index 10 gives indexStart 9. The
                        // opening tag then shifts the word to indexes 31 to 34, and indexEnd is 4
                        // + 9 + 21 = 34, so the closing tag lands right after it.
                        int indexEnd = word.length() + indexStart + openTagFontHtml.length();
                        if(indexStart < 0){
                            textResult = openTagFontHtml + text;
                        }else{
                            textResult = insertString(text, openTagFontHtml, indexStart);
                        }

                        textResult = insertString(textResult, endTagFontHtml, indexEnd);
                    }else{
                        int indexStart = (util.normalizeText(textResult.toLowerCase())
                                .replace(openTagFontHtml, openTagFontHtml.replaceAll(".", " "))
                                .replace(endTagFontHtml, endTagFontHtml.replaceAll(".", " "))
                                .indexOf(wordNormalized) - 1);
                        int indexEnd = word.length() + indexStart + openTagFontHtml.length();
                        if(indexStart < 0){
                            textResult = openTagFontHtml + textResult;
                        }else{
                            textResult = insertString(textResult, openTagFontHtml, indexStart);
                        }

                        textResult = insertString(textResult, endTagFontHtml, indexEnd);
                    }
                }
            }

            // If no word matched, the text is returned unchanged with no tags.
            if(!textResult.isEmpty()){
                return textResult;
            }else{
                return text;
            }
        }else{

            // Verifica se o texto pesquisado tem dois caracteres.
            if(searchText.length() == 2){

                // Verifica se o texto possui o termo pesquisado.
                if(text.contains(searchText)){

                    // Two-character searches are matched on the original text, case-sensitive and
                    // not normalized. Longer searches use the normalized copies below.
                    int indexStart = (text.indexOf(searchText) - 1);
                    int indexEnd = searchText.length() + indexStart + openTagFontHtml.length();
                    String textResult;
                    if(indexStart < 0){
                        textResult = openTagFontHtml + text;
                    }else{
                        textResult = insertString(text, openTagFontHtml, indexStart);
                    }

                    return insertString(textResult, endTagFontHtml, indexEnd);
                }

                return text;
            }else{

                // Verifica se a palavra esta no texto.
                if(textNormalized.contains(searchTextNormalized)){

                    int indexStart = (textNormalized.indexOf(searchTextNormalized) - 1);
                    // The end offset uses the trimmed searchText length, while the start comes
                    // from the normalized text.
                    int indexEnd = searchText.length() + indexStart + openTagFontHtml.length();
                    String textResult;
                    if(indexStart < 0){
                        textResult = openTagFontHtml + text;
                    }else{
                        textResult = insertString(text, openTagFontHtml, indexStart);
                    }

                    return insertString(textResult, endTagFontHtml, indexEnd);
                }

                return text;
            }
        }
    }

    /**
     * Insere um texto dentro da String de forma especifica.
     *
     * @param text Texto original.
     * @param stringToInsert Texto a ser inserido.
     * @param position Local para inserir.
     * @return Retorna o novo texto.
     */
    private String insertString(final String text, final String stringToInsert, final int position){

        // The string is rebuilt character by character, with stringToInsert added after the
        // character at position. For example, ("abc", "X", 0) gives "aXbc". A negative or
        // out-of-range position inserts nothing.
        String newText = "";
        for (int i = 0; i < text.length(); ++i) {
            newText += text.charAt(i);
            if (i == position) {
                newText += stringToInsert;
            }
        }

        return newText;
    }
}
