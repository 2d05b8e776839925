%------------------------------------------------------------------------------
% A small problem of this project in the place of the library problem that
% atp.Spass's main proves, a discourse: every farmer who owns a donkey beats
% it; Pedro is a farmer and owns Platero, a donkey. So Pedro beats Platero.
%------------------------------------------------------------------------------
fof(farmers_beat_their_donkeys,axiom,
    ! [X,Y] : ( ( farmer(X) & donkey(Y) & owns(X,Y) ) => beats(X,Y) ) ).

fof(pedro_is_a_farmer,axiom,
    farmer(pedro) ).

fof(platero_is_a_donkey,axiom,
    donkey(platero) ).

fof(pedro_owns_platero,axiom,
    owns(pedro,platero) ).

fof(pedro_beats_platero,conjecture,
    beats(pedro,platero) ).
