/*
 * Helpers for the word-note screen, sharing only the activity and Util. They find an existing Word
 * by server or local id, locate a spinner entry, and turn visited-church JSON into VisitedChurch
 * objects. They also show two dialogs whose positive button hands a package name to util.checkApp.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.model.VisitedChurch;
import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.utils.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteWordService {

    private Activity activity;
    private Util util;

    public NoteWordService(Activity activity, Util util) {
        this.activity = activity;
        this.util = util;
    }

    /**
     * Returns the first word whose id equals intentId when sync is true, or whose local id equals
     * it when false. An intentId of zero or less, or no match, gives null.
     */
    public Word findExistingWord(List<Word> list, int intentId, boolean sync) {
        Word existingWord = null;

        if (intentId > 0) {
            if (sync) {
                for (Word w : list) {
                    if (w.getId() == intentId) {
                        existingWord = w;
                        break;
                    }
                }
            } else {
                for (Word w : list) {
                    if (w.getLocalId() == intentId) {
                        existingWord = w;
                        break;
                    }
                }
            }
        }
        return existingWord;
    }

    /**
     * Returns the first item equal to myString. No match also returns 0, the same as a match at
     * position 0.
     */
    public int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by their toString text with exact, case-sensitive equality.
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads each entry's church_id and neighbor, plus the city and state names nested under
     * church.city and church.city.state. An entry missing any of these raises JSONException, which
     * is printed, and the entry is skipped. The other entries are still returned in array order,
     * and an empty array gives an empty list.
     */
    public List<VisitedChurch> setupNewChurches(JSONArray array) {
        List<VisitedChurch> newChurches = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            VisitedChurch church = new VisitedChurch();
            try {
                JSONObject json = (JSONObject) array.get(i);

                JSONObject jsonCity = json.getJSONObject("church").getJSONObject("city");
                JSONObject jsonState = jsonCity.getJSONObject("state");
                church.setChurchId(json.getInt("church_id"));
                church.setNeighbor(json.getString("neighbor"));
                church.setCity(jsonCity.getString("name"));
                church.setState(jsonState.getString("name"));
                newChurches.add(church);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newChurches;
    }

    /**
     * Explains how to attach a church to this word. The positive button passes the package name to
     * util.checkApp, and the negative one only closes the dialog.
     */
    public void alertHelp() {
        new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.relatorio_icon)
                .setTitle("Informar Localidade/ Igreja")
                .setMessage("* Para escolher a Igreja dessa Palavra você deve selecionar entre suas opções 'Visitadas' salvas no Relatório CCB;\n" +
                        "* Para salvar no Relatório CCB abra o Endereço da igreja e selecione a opção 'Visitada';\n" +
                        "* É necessário conexão com a internet para atualização na nuvem;\n" +
                        "* Clique no botão sincronizar 'SINC' para baixar as igrejas marcadas da nuvem\n" +
                        "* Utilize o mesmo usuário em ambos aplicativos para sincronização\n" +
                        "* Se essa Palavra salva for 'Pública', outras pessoas poderão ver a anotação e a igreja;")
                .setPositiveButton("Abrir Relatório CCB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.checkApp("com.example.relatorioccb");
                    }
                })
                .setNegativeButton("Continuar", null)
                .show();
    }

    /**
     * Same buttons as alertHelp, shown when no visited church was found.
     */
    public void alertNotFound() {
        new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.relatorio_icon)
                .setTitle("Nenhuma igreja encontrada")
                .setMessage("* Verifique se você marcou igrejas como visitada no Relatório CCB\n" +
                        "* Verifique se você está logado com o mesmo usuário que salvou as igrejas\n")
                .setPositiveButton("Abrir Relatório CCB", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.checkApp("com.example.relatorioccb");
                    }
                })
                .setNegativeButton("Continuar", null)
                .show();
    }

}
