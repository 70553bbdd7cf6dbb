package com.github.velvirio.bibliaccb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;

import java.util.ArrayList;

/**
 * Custom Adapter para exibição de item no ListView de progresso de leitura.
 */
public class AdapterListReadingProgress extends BaseAdapter {

    // Controla os dados de atualizacao de tela.
    private LayoutInflater mInflater;

    // Itens da lista.
    private ArrayList<ReadingProgressList> itens;

    // Controla operacoes de preferencias da app, como tema, cor de fundo e etc.
    private SessionApplication session;

    /**
     * The adapter keeps the caller's list reference and does not copy it.
     */
    public AdapterListReadingProgress(final Context context,
                                      final ArrayList<ReadingProgressList> itens,
                                      final SessionApplication session){

        // Atribui dados recebidos por parametro.
        this.session = session;
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * This only replaces the reference. The caller must still call notifyDataSetChanged to redraw.
     */
    public void setItens(final ArrayList<ReadingProgressList> itens){

        // Atualiza lista de itens.
        this.itens = itens;
    }

    @Override
    public int getCount() {

        // Retorna o total de itens da lista.
        return itens.size();
    }

    @Override
    public ReadingProgressList getItem(int position) {

        // Retorna objeto do itens pelo indice.
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Retorna a posicao.
        return position;
    }

    /**
     * Base da views do progresso de leitura.
     *
     * @param position Indice de referência do item.
     * @param view View de referencia.
     * @param parent Objeto Viewgroup pai.
     * @return View do progresso de leitura atualizado.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent){

        // Inicializa componentes da views pela instanciacao de book.
        @SuppressLint("InflateParams") View newView = mInflater.inflate(R.layout.fragment_books, null);
        TextView textViewAbbreviation = newView.findViewById(R.id.text_view_abbreviation);
        TextView bookField = newView.findViewById(R.id.text_view_book);

        // Any exception while filling the row is printed and swallowed. The row is still returned,
        // showing whatever was set before the failure plus the layout defaults.
        try{
            if(session.isInvertColor()){
                bookField.setTextColor(Color.WHITE);
            }

            // Atualiza a cor de fundo para facilitar a visualizações de indices.
            int colorBackground;
            // The badge shade changes after position 38. Positions 0 to 38 (the first 39 rows) get
            // one grey and later rows the other, and inverted mode swaps the two greys.
            if(session.isInvertColor()){
                colorBackground = Color.parseColor("#505050");
                if(position > 38) {
                    colorBackground = Color.parseColor("#A9A9A9");
                }
            }else{
                colorBackground = Color.parseColor("#A9A9A9");
                if(position > 38) {
                    colorBackground = Color.parseColor("#505050");
                }
            }

            // The cast requires the abbreviation view's background to be a GradientDrawable.
            // Otherwise the ClassCastException is caught below and the badge keeps its layout
            // colour.
            GradientDrawable drawable = (GradientDrawable) textViewAbbreviation.getBackground();
            drawable.setColor(colorBackground);

            // Pega progresso de leitura pela posicao na lista.
            ReadingProgressList readingProgress = itens.get(position);

            // Atualiza o tamanho da fonte com base nas configuraçoes da APP.
            bookField.setTextSize(session.getFontSize());

            // Atualiza nome e total do livro e percentual concluido.
            bookField.setText(readingProgress.getBookName() + "(" + readingProgress.getTotal() + ")");

            // The badge shows the percentage with a percent sign, so 75 becomes "75%". The name
            // line above has no space before the bracket, for example "Genesis(50)".
            textViewAbbreviation.setText(readingProgress.getPercentageCompleted() + "%");

            // Atualiza a fonte para a mesma predefinida na APP.
            if(session.getFontFamily() != null){
                // Only the book name gets the session typeface. The badge keeps the layout's
                // typeface.
                bookField.setTypeface(session.getFontFamily());
            }
        }catch (Exception e) {
            System.out.println(e);
        }

        // Retorna a view do progresso de leitura;
        return newView;
    }
}
