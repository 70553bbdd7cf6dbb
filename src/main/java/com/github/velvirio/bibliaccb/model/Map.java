/*
 * Supplies the maps to show for a book. getMaps chooses between two fixed lists by the book's
 * ordination. Each entry is a three-element list built by newMap: a Portuguese caption, a local
 * image file name, and a remote image address. The lists are rebuilt on every call, so callers may
 * alter what they receive without affecting later calls.
 */
package com.github.velvirio.bibliaccb.model;

import java.util.ArrayList;

public class Map {

    public ArrayList<ArrayList<String>> getMaps(int ordination) {
        // Placeholder only; both branches below replace it with a freshly built list.
        ArrayList<ArrayList<String>> list = new ArrayList<>();
        // Ordination 38 or lower gets the Old Testament set; 39 and above, and any larger value,
        // get the New Testament set. In Book's names list index 38 is Malaquias and 39 is Mateus.
        if (ordination <= 38) {
            list = mapsOldTestament();
        } else {
            list = mapsNewTestament();
        }
        return list;
    }

    /**
     * Nine entries in display order; the file names are not numbered in that order, so an entry's
     * index does not match the number in its file name.
     */
    public ArrayList<ArrayList<String>> mapsOldTestament() {
        ArrayList<ArrayList<String>> list = new ArrayList<>();

        list.add(newMap("Canaã da Época do Velho Testamento", "map10.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477123/c054aa8547d946d0ae225ec120c18061/2048x3086.jpg"));

        list.add(newMap("O Mundo do Velho Testamento", "map9.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477043/f6a855b8519e421094ec8e623928fb46/2984x2048.jpg"));

        list.add(newMap("Mapa Físico da Terra Santa", "map1.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476714/09f92a3789024d328f2421860783e155/2048x3108.jpg"));

        list.add(newMap("Êxodo de Israel do Egito e Entrada em Canaaã", "map2.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476782/73e6a72a431548608fb75e591fe08d00/2449x2048.jpg"));

        list.add(newMap("A Divisão das 12 Tribos", "map3.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476809/717365353227450c9fcb01c1bb85448d/2048x3123.jpg"));

        list.add(newMap("O Império de Davi e Salomão", "map4.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476878/b284abe4cbbf420d861163cc02043c0d/2048x3115.jpg"));

        list.add(newMap("O Império Assírio", "map5.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476880/60e6a3e19d0e4733b6087cd97733a55f/2751x2048.jpg"));

        list.add(newMap("O Novo Império Babilônico e o Reino do Egito", "map6.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476905/6c9ecdb3d72b4b12a5a7bcbf1cb77b39/2735x2048.jpg"));

        list.add(newMap("O Império Persa", "map7.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476934/aaa64884efd5426ebf9c9635cacf288e/2766x2048.jpg"));

        return list;
    }

    /**
     * Five entries; map8.jpg is listed here even though its number falls among the Old Testament
     * files.
     */
    public ArrayList<ArrayList<String>> mapsNewTestament() {
        ArrayList<ArrayList<String>> list = new ArrayList<>();

        list.add(newMap("O Império Romano", "map8.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1476964/5612af89f78c4056b4606a23ac1d6c92/2728x2048.jpg"));

        list.add(newMap("A terra Santa na Época de Jesus", "map11.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477144/a629af4bccb841a89d03055a52fd628f/2048x3116.jpg"));

        list.add(newMap("Jerusalém na Época de Jesus", "map12.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477169/2d423fb3e81d41babdd148929d427198/2048x3123.jpg"));

        list.add(newMap("As Viagens Missionárias do Apóstolo Paulo", "map13.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477214/76186d940eb04ae2bfc649ae7c9149b0/2990x2048.jpg"));

        list.add(newMap("Relevo da Terra Santa", "map14.jpg", "https://broadcast.lds.org/crowdsource/mobile/images/1477226/198e602c57f849998a57d5243de2a989/2048x3114.jpg"));

        return list;
    }

    /**
     * Values are told apart only by position: index 0 caption, 1 local file name, 2 remote
     * address. Anything reading an entry depends on this order.
     */
    private ArrayList<String> newMap(String description, String local, String url) {
        ArrayList<String> map = new ArrayList<>();
        map.add(description);
        map.add(local);
        map.add(url);
        return map;
    }
}
