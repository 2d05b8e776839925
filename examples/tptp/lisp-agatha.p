%------------------------------------------------------------------------------
% Agatha's murder (Pelletier 55), input of the Lisp-hosted services (Tramp's
% clausifier and ND transformer, Tps): someone in Dreadbury Mansion killed
% Aunt Agatha; Agatha, the butler and Charles are the only ones living there;
% a killer hates and is not richer than the victim; Charles hates no one Agatha
% hates; Agatha hates all but the butler; the butler hates everyone not richer
% than Agatha and everyone Agatha hates; no one hates everyone. So Agatha
% killed herself.
%------------------------------------------------------------------------------
fof(someone_killed_agatha,axiom,
    ? [X] : ( lives(X) & killed(X,agatha) ) ).

fof(agatha_lives,axiom, lives(agatha) ).

fof(butler_lives,axiom, lives(butler) ).

fof(charles_lives,axiom, lives(charles) ).

fof(only_three_live,axiom,
    ! [X] : ( lives(X) => ( X = agatha | X = butler | X = charles ) ) ).

fof(killer_hates,axiom,
    ! [X,Y] : ( killed(X,Y) => hates(X,Y) ) ).

fof(killer_not_richer,axiom,
    ! [X,Y] : ( killed(X,Y) => ~ richer(X,Y) ) ).

fof(charles_spares,axiom,
    ! [X] : ( hates(agatha,X) => ~ hates(charles,X) ) ).

fof(agatha_hates,axiom,
    ! [X] : ( X != butler => hates(agatha,X) ) ).

fof(butler_hates_poorer,axiom,
    ! [X] : ( ~ richer(X,agatha) => hates(butler,X) ) ).

fof(butler_hates_too,axiom,
    ! [X] : ( hates(agatha,X) => hates(butler,X) ) ).

fof(no_one_hates_all,axiom,
    ! [X] : ? [Y] : ~ hates(X,Y) ).

fof(agatha_is_not_butler,axiom, agatha != butler ).

fof(agatha_killed_herself,conjecture, killed(agatha,agatha) ).
%------------------------------------------------------------------------------
