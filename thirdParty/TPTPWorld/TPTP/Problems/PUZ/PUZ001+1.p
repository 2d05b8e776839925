%------------------------------------------------------------------------------
% A small puzzle of this project in the place of the library problem that
% atp.OtterClient and atp.DCTPClient send: of the three people in the house one
% is the killer; the butler and the gardener were away, so the cook did it.
%------------------------------------------------------------------------------
fof(one_of_three,axiom,
    ( killer(butler) | killer(gardener) | killer(cook) ) ).

fof(away_is_innocent,axiom,
    ! [X] : ( away(X) => ~ killer(X) ) ).

fof(butler_away,axiom,
    away(butler) ).

fof(gardener_away,axiom,
    away(gardener) ).

fof(the_cook_did_it,conjecture,
    killer(cook) ).
